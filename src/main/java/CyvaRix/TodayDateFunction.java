package CyvaRix;

/**
 * Covers today as a range from midnight today to midnight tomorrow, both converted by the source's
 * date converter.
 */
class TodayDateFunction extends DateRangeBase
{
  public TodayDateFunction(MetadataSource source)
  {
    super(source);
  }
  
  @Override
  public String getName()
  {
    return "TODAY";
  }
  
  @Override
  public Literal getStart()
  {
    ResultValue calendar = new ResultValue();
    ResultValue start = new ResultValue(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0, 0);
    String dateVal = source.getDateConverter().convert(start);
    return new Literal(ValueType.DATETIME, dateVal);
  }
  
  @Override
  public Literal getEnd()
  {
    ResultValue calendar = new ResultValue();
    // Adding the day before truncating to midnight carries across month and year ends. getStart
    // and getEnd each read the clock separately.
    calendar.addDays(1);
    ResultValue end = new ResultValue(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0, 0);
    String dateVal = source.getDateConverter().convert(end);
    return new Literal(ValueType.DATETIME, dateVal);
  }
}
