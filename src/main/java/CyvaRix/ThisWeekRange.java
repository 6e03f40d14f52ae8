/*
 * Supplies the THIS_WEEK range: the start is today moved back by the day-of-week value and the end
 * is today moved forward by seven minus that value, both at midnight and converted by the source's
 * date converter. For a day-of-week value of 3, the start is three days back and the end four days
 * ahead, seven days apart.
 */
package CyvaRix;

@SuppressWarnings("boxing")
class ThisWeekRange extends DateRangeBase {

	public ThisWeekRange(MetadataSource source) {
		super(source);
	}

	@Override
	public String getName() {
		return "THIS_WEEK";
	}

	@Override
	public Literal getStart() {
		ResultValue curDate = new ResultValue();
		curDate.addDays((-1) * curDate.getDayOfWeek());
		ResultValue date = new ResultValue(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 0, 0, 0);
		return new Literal(ValueType.DATETIME, source.getDateConverter().convert(
				date));
	}

	@Override
	public Literal getEnd() {
		ResultValue curDate = new ResultValue();
		curDate.addDays(7 - curDate.getDayOfWeek());
		ResultValue date = new ResultValue(curDate.getYear(), curDate.getMonth(), curDate.getDay(), 0, 0, 0);
		return new Literal(ValueType.DATETIME, source.getDateConverter().convert(
				date));
	}
}
