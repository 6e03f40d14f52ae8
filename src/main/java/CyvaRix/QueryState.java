package CyvaRix;

import java.util.Vector;

public class QueryState
{
  private HexBuffer sourceSelector = new HexBuffer();
  private HexBuffer targetSelector = new HexBuffer();
  private int firstIndex;
  private int lastIndex;
  private int count;
  private Vector extraItems = new Vector();
  private HexBuffer groupSelector = new HexBuffer();
  
  public QueryState() {
    reset();
  }
  
  /**
   * Only 0 and 1 are accepted: 0 writes "S" and 1 writes "P" into value, returning the result of
   * setText.
   */
  public static int getSelectorValue(int selectorType, HexBuffer value) {
    if ((selectorType != 0) && (selectorType != 1)) {
      throw new ServiceException(830, "Invalid selection parameter type.");
    }
    if (selectorType == 0) {
      return value.setText("S");
    }
    return value.setText("P");
  }
  

  /**
   * Runs only from the constructor; there is no public way to clear the state.
   */
  private void reset()
  {
    count = 0;
    lastIndex = 0;
    firstIndex = 0;
    sourceSelector.clear();
    targetSelector.clear();
    groupSelector.clear();
    extraItems.clear();
  }
  
  public void setSource(String value) {
    sourceSelector.setText(value);
  }
  
  public String getSource() {
    return sourceSelector.getText();
  }
  
  public void setTarget(String value) {
    targetSelector.setText(value);
  }
  
  public String getTarget() {
    return targetSelector.getText();
  }
  
  public void setCount(int value) {
    count = value;
  }
  
  public int getCount() {
    return count;
  }
  
  public void setLastIndex(int value) {
    lastIndex = value;
  }
  
  public int getLastIndex() {
    return lastIndex;
  }
  
  public void setFirstIndex(int value) {
    firstIndex = value;
  }
  
  public int getFirstIndex() {
    return firstIndex;
  }
  
  public void setGroup(String group) {
    groupSelector.setText(group);
  }
  
  public String getGroup() {
    return groupSelector.getText();
  }
  
  /**
   * Returns the live vector, so caller changes alter this state.
   */
  public Vector getExtraItems() {
    return extraItems;
  }
}
