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
	public Literal getStart() {
		ResultValue d = new ResultValue();
		// The date is moved first and then rebuilt at 00:00:00, so the start is midnight of the
		// next day.
		d.addDays(1);
		ResultValue localDate = new ResultValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
		return new Literal(ValueType.DATETIME, source.getDateConverter().convert(localDate));
	}


	/** @see DateRangeBase#getEnd() */
	@Override
	public Literal getEnd() {
		ResultValue d = new ResultValue();
		// The end is midnight two days ahead, one full day after the start.
		d.addDays(2);
		ResultValue localDate = new ResultValue(d.getYear(), d.getMonth(), d.getDay(), 0, 0, 0);
		return new Literal(ValueType.DATETIME, source.getDateConverter().convert(localDate));
	}
}
