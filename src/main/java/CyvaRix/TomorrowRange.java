package CyvaRix;

/**
 * The "tomorrow" range: from the start of Today+1 to the start of Today+2.
 */
class TomorrowRange extends DateRangeBase {

	public TomorrowRange(MetadataSource context) {
		super(context);
	}


	/** @see DateRangeBase#getName() */
	@Override
	public String getName() {
		return "TOMORROW";
	}


	/** @see DateRangeBase#getStart() */
	@Override
	public TypedValue getStart() {
		DateValue d = new DateValue();
		d.addDays(1);
		DateValue localDate = new DateValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, source.getConverter().convert(localDate));
	}


	/** @see DateRangeBase#getEnd() */
	@Override
	public TypedValue getEnd() {
		DateValue d = new DateValue();
		d.addDays(2);
		DateValue localDate = new DateValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
		return new TypedValue(ValueType.DATETIME, source.getConverter().convert(localDate));
	}
}
