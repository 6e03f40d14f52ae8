package CyvaRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

// The RfcIterator over an ItemData; a writable item may serve as the output of another call.
public class ItemWrapper implements RfcIterator {
    private final ItemData data;
    private boolean writable;

    public ItemWrapper(ItemData data) {
        this.data = data;
    }

    public ItemData getData() {
        return data;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getValue(String name) {
        return getValueAt(name, 0);
    }

    @Override
    public String getValueAt(String name, int index) {
        List<String> list = data.values.get(key(name));
        if (list == null && data.columnMap != null && data.row != null && index == 0) {
            Integer column = data.columnMap.get(key(name));
            Object value = column == null || column >= data.row.size() ? null : data.row.get(column);
            return value == null ? null : value.toString();
        }
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    @Override
    public int count(String name) {
        List<String> list = data.values.get(key(name));
        return list == null ? 0 : list.size();
    }

    @Override
    public void set(String name, String value) throws ConversionException {
        boolean append = name.endsWith("#");
        if (append) {
            name = name.substring(0, name.length() - 1);
        }
        String k = key(name);
        List<String> list = data.values.get(k);
        if (list == null || !append) {
            list = new ArrayList<>();
            data.values.put(k, list);
            data.names.put(k, name);
        }
        list.add(value);
    }

    // "*" removes all attributes and the row; a name ending in * removes the names it starts.
    @Override
    public void remove(String name) throws ConversionException {
        if (name.equals("*")) {
            data.values.clear();
            data.names.clear();
            data.row = null;
            return;
        }
        for (String k : findNames(name)) {
            data.values.remove(key(k));
            data.names.remove(key(k));
        }
    }

    @Override
    public List<String> getNames() {
        return new ArrayList<>(data.names.values());
    }

    // The names that match a mask with * wildcards, not case-sensitive.
    @Override
    public List<String> findNames(String mask) {
        Pattern p = Pattern.compile(("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        List<String> found = new ArrayList<>();
        for (String name : data.names.values()) {
            if (p.matcher(name).matches()) {
                found.add(name);
            }
        }
        return found;
    }

    @Override
    public Vector getRow() {
        return data.row;
    }

    @Override
    public void setRow(Vector values) {
        data.row = values;
    }

    @Override
    public void setAt(int index, String value) {
        if (data.row == null) {
            data.row = new Vector();
        }
        if (data.row.size() <= index) {
            data.row.setSize(index + 1);
        }
        data.row.set(index, value);
    }

    @Override
    public Map<String, Integer> getColumnMap() {
        return data.columnMap;
    }

    @Override
    public void setColumnMap(Map<String, Integer> columns) {
        data.columnMap = columns;
    }

    @Override
    public void setIndexed(boolean indexed) {
        data.indexed = indexed;
    }

    @Override
    public void setColumnsChanged(boolean changed) {
        data.columnsChanged = changed;
    }
}
