package CyvaRix;

/**
 * Range for the last N weeks.
 */
class LastNWeeksRange extends DateRangeBase {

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
   * @see CyvaRix.DateRangeBase#getName()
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
   * @see CyvaRix.DateRangeBase#getStart()
   */
  @Override
  public Literal getStart() {
    // go back to the start of the current week and then N more weeks
    final ResultValue to = new ResultValue();
    to.addDays(-1 * (to.getDayOfWeek() + 7 * count));
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);

    return new Literal(ValueType.DATETIME, source.getDateConverter().convert(from));
  }

  /**
   * {@inheritDoc}
   * <p>
   *
   * @return The TO range
   * @see CyvaRix.DateRangeBase#getEnd()
   */
  @Override
  public Literal getEnd() {
    final ResultValue to = new ResultValue();
    // go back to the start of the current week
    to.addDays(-1 * to.getDayOfWeek());
    final ResultValue from = new ResultValue(to.getYear(), to.getMonth(), to.getDay(), 0, 0, 0);
    return new Literal(ValueType.DATETIME, source.getDateConverter().convert(from));
  }
}
