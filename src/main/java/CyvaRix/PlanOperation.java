package CyvaRix;

/** What a node of a query plan runs: a query, or an operation of the provider with its query, as text. */
public class PlanOperation {
  private final String text;

  public PlanOperation(String text) {
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }
}
