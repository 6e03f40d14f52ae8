package CyvaRix;

/** Type information of an expression node; the default stands for "not yet known". */
public final class Metadata {
  private static final Metadata DEFAULT = new Metadata();

  private Metadata() {
  }

  public static Metadata getDefault() {
    return DEFAULT;
  }
}
