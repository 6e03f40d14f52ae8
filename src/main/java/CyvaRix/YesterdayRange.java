package CyvaRix;

/**
 * Range for "yesterday".
 */
class YesterdayRange extends DateRangeBase {

  /**
   * Constructs a new instance with the metaData.
   *
   * @param mdSource The metaData instance
   */
  public YesterdayRange(MetadataSource mdSource) {
    super(mdSource);
  }

  /**
   * {@inheritDoc}
   *
   * @see CyvaRix.DateRangeBase#getName()
   */
  @Override
  public String getName() {
    return "YESTERDAY";
  }

  /**
   * {@inheritDoc}
   *
   * @return The FROM range
   * @see CyvaRix.DateRangeBase#getStart()
   */
  @Override
  public Literal getStart() {
    final ResultValue to = new ResultValue();
    to.addDays(-1);
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);

    return new Literal(ValueType.DATETIME, source.getDateConverter().convert(from));
  }

  /**
   * {@inheritDoc}
   *
   * @return The TO range
   * @see CyvaRix.DateRangeBase#getEnd()
   */
  @Override
  public Literal getEnd() {
    final ResultValue now = new ResultValue();
    final ResultValue from = new ResultValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
    return new Literal(ValueType.DATETIME, source.getDateConverter().convert(from));
  }
}
