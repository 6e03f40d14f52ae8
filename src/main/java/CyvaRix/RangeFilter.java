package CyvaRix;

// An SAP selection range on a field: SIGN I, OPTION (EQ, NE, GT, GE, LT, LE, CP, NP, BT, NB), LOW, HIGH.
// index is the field's input index (-1 when it has none).
public class RangeFilter {
    public String fieldName;
    public String operator;
    public String low;
    public String high;
    public int index;

    public RangeFilter(String fieldName, String operator, String low, String high, int index) {
        this.fieldName = fieldName;
        this.operator = operator;
        this.low = low;
        this.high = high;
        this.index = index;
    }

    @Override
    public String toString() {
        return fieldName + " " + operator + " " + low + ("BT".equals(operator) || "NB".equals(operator) ? " " + high : "");
    }
}
