package CyvaRix;

class TodayDateFunction extends DateRangeKeyword
{
  public TodayDateFunction(MetadataSource source)
  {
    super(source);
  }
  
  @Override
  public String getKeyword()
  {
    return "TODAY";
  }
  
  @Override
  public TypedValue getStart()
  {
    CalendarDate calendar = new CalendarDate();
    CalendarDate start = new CalendarDate(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0, 0);
    String dateVal = source.getDateFormat().format(start);
    return new TypedValue(ValueType.DATETIME, dateVal);
  }
  
  @Override
  public TypedValue getEnd()
  {
    CalendarDate calendar = new CalendarDate();
    calendar.addDays(1);
    CalendarDate end = new CalendarDate(calendar.getYear(), calendar.getMonth(), calendar.getDay(), 0, 0, 0);
    String dateVal = source.getDateFormat().format(end);
    return new TypedValue(ValueType.DATETIME, dateVal);
  }
}
