package CyvaRix;

/**
 * Range for "yesterday".
 */
class YesterdayRange extends DateRange {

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
   * @see CyvaRix.DateRange#getName()
   */
  @Override
  public String getName() {
    return "YESTERDAY";
  }

  /**
   * {@inheritDoc}
   *
   * @return The FROM range
   * @see CyvaRix.DateRange#getFrom()
   */
  @Override
  public TypedValue getFrom() {
    final ResultValue to = new ResultValue();
    to.addDays(-1);
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);

    return new TypedValue(ValueType.DATETIME, metadata.getDateConverter().convert(from));
  }

  /**
   * {@inheritDoc}
   *
   * @return The TO range
   * @see CyvaRix.DateRange#getTo()
   */
  @Override
  public TypedValue getTo() {
    final ResultValue now = new ResultValue();
    final ResultValue from = new ResultValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
    return new TypedValue(ValueType.DATETIME, metadata.getDateConverter().convert(from));
  }
}
