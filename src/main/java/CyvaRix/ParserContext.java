package CyvaRix;

/** Settings the parser reads a statement with; statements keep the context they were parsed in. */
public final class ParserContext {
  private static final ParserContext DEFAULTS = new ParserContext();

  public static ParserContext defaults() {
    return DEFAULTS;
  }
}
