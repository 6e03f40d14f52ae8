package CyvaRix;

// One line of a SAP Query selection (a select-option line): the option as an index of OPTIONS, the sign
// (0 include, 1 exclude) and the low and high values.
public class SelectionRange {
    public static final String[] OPTIONS = { "EQ", "NE", "GT", "LT", "GE", "LE", "BT", "NB", "CP", "NP" };

    final String high;
    final String low;
    final int option;
    final int sign;

    public SelectionRange(String high, String low, int option, int sign) {
        this.high = high == null ? "" : high;
        this.low = low == null ? "" : low;
        this.option = option;
        this.sign = sign;
    }

    String getOptionName() {
        return option >= 0 && option < OPTIONS.length ? OPTIONS[option] : OPTIONS[0];
    }

    String getSignName() {
        return sign == 1 ? "E" : "I";
    }
}
