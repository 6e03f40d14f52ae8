package CyvaRix;

@SuppressWarnings("boxing")
class ThisWeekRange extends RelativeDateRange {

	public ThisWeekRange(MetadataSource schemaResolver) {
		super(schemaResolver);
	}

	@Override
	public String getName() {
		return "THIS_WEEK";
	}

	@Override
	public TypedValue getStart() {
		ResultValue curDate = new ResultValue();
		curDate.addDays((-1) * curDate.getDayOfWeek());
		ResultValue date = new ResultValue(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, metadata.getDateFormatter().format(
				date));
	}

	@Override
	public TypedValue getEnd() {
		ResultValue curDate = new ResultValue();
		curDate.addDays(7 - curDate.getDayOfWeek());
		ResultValue date = new ResultValue(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, metadata.getDateFormatter().format(
				date));
	}
}
