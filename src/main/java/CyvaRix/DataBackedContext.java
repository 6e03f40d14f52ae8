package CyvaRix;

/**
 * Context backed by a {@link ContextData}.
 */
class DataBackedContext extends ContextBase {

  /**
   * Constructs a new instance.
   * 
   * @param parent Parent object.
   */
  public DataBackedContext(Object parent) {
    super(null, parent);
  }


  /**
   * {@inheritDoc}
   * 
   * @return A new {@link ContextData} instance
   * @see CyvaRix.ContextBase#createData()
   */
  @Override
  protected ContextData createData() {
    return new ContextData(false, this);
  }
}
