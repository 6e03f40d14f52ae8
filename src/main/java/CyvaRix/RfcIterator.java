package CyvaRix;

import java.util.List;
import java.util.Map;
import java.util.Vector;

// An item of the operation layer: named attributes (names are not case-sensitive; a name may hold
// several values, and setting "name#" appends one), or, in row mode, a row of values with a column map.
public interface RfcIterator {
    String getValue(String name) throws ConversionException;

    String getValueAt(String name, int index) throws ConversionException;

    int count(String name) throws ConversionException;

    void set(String name, String value) throws ConversionException;

    void remove(String name) throws ConversionException;

    List<String> getNames();

    List<String> findNames(String mask);

    Vector getRow();

    void setRow(Vector values);

    void setAt(int index, String value);

    Map<String, Integer> getColumnMap();

    void setColumnMap(Map<String, Integer> columns);

    void setIndexed(boolean indexed);

    void setColumnsChanged(boolean changed);
}
