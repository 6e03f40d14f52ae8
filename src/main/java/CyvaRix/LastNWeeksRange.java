package CyvaRix;

/**
 * Range for the last N weeks.
 */
class LastNWeeksRange extends DateRange {

  /**
   * Constructs a new instance with the metaData.
   *
   * @param mdSource The metaData instance
   */
  public LastNWeeksRange(MetadataSource mdSource) {
    super(mdSource);
  }

  /**
   * {@inheritDoc}
   *
   * @see CyvaRix.DateRange#getName()
   */
  @Override
  public String getName() {
    return "LAST_N_WEEKS";
  }

  /**
   * {@inheritDoc}
   * <p>
   *
   * @return The FROM range
   * @see CyvaRix.DateRange#getFrom()
   */
  @Override
  public TypedValue getFrom() {
    // go back to the start of the current week and then N more weeks
    final ResultValue to = new ResultValue();
    to.addDays(-1 * (to.getDayOfWeek() + 7 * count));
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);

    return new TypedValue(ValueType.DATETIME, metadata.getDateConverter().convert(from));
  }

  /**
   * {@inheritDoc}
   * <p>
   *
   * @return The TO range
   * @see CyvaRix.DateRange#getTo()
   */
  @Override
  public TypedValue getTo() {
    final ResultValue to = new ResultValue();
    // go back to the start of the current week
    to.addDays(-1 * to.getDayOfWeek());
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);
    return new TypedValue(ValueType.DATETIME, metadata.getDateConverter().convert(from));
  }
}
