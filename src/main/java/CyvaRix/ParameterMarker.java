package CyvaRix;

/** A ? parameter, numbered from 0 in the order of the text. */
public class ParameterMarker extends Expression {
  private final int index;

  public ParameterMarker(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }
}
