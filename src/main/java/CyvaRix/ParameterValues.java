package CyvaRix;

// The values of a row as the binary protocol writes them.
public interface ParameterValues {
    Object getValue(int index);

    // The value as text, for the MySQL type given (-1: as it is).
    String getText(int mysqlType, int index);
}
