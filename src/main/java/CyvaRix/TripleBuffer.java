/*
 * Each getter and setter goes straight to its own HexBuffer, so the three values never share
 * state; the constructor clears all three first.
 */
package CyvaRix;

/**
 * Three independent text values, each kept in its own buffer.
 */
public class TripleBuffer {
  private HexBuffer firstBuffer = new HexBuffer();
  private HexBuffer secondBuffer = new HexBuffer();
  private HexBuffer thirdBuffer = new HexBuffer();

  public TripleBuffer() {
    resetBuffers();
  }

  private void resetBuffers() {
    firstBuffer.clear();
    secondBuffer.clear();
    thirdBuffer.clear();
  }

  public String getFirst() {
    return firstBuffer.getText();
  }

  public void setFirst(String first) {
    firstBuffer.setText(first);
  }

  public String getSecond() {
    return secondBuffer.getText();
  }

  public void setSecond(String second) {
    secondBuffer.setText(second);
  }

  public String getThird() {
    return thirdBuffer.getText();
  }

  public void setThird(String third) {
    thirdBuffer.setText(third);
  }
  
}
