package CyvaRix;

// SQL names compared as SQL compares unquoted names: in any case (no name first).
public class SqlValidation {
    public static int compare(String left, String right) {
        if (left == null || right == null) {
            return left == null ? (right == null ? 0 : -1) : 1;
        }
        return left.compareToIgnoreCase(right);
    }
}
