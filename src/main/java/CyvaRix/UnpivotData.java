package CyvaRix;

import java.util.List;

// The rows of an UNPIVOT: for each input row, one row per value column that is not null, with the columns
// that pass through, the value and the value column's name (the last two result columns).
public class UnpivotData extends DataSet {
    public UnpivotData(List<String> valueColumns, DataSet input, ColumnDescriptor2[] resultColumns) {
        super(resultColumns);
        int kept = resultColumns.length - 2;
        int[] from = new int[kept];
        for (int i = 0; i < kept; i++) {
            from[i] = input.find(resultColumns[i].getName());
        }
        for (String name : valueColumns) {
            if (input.find(name) < 0) {
                throw ErrorFactory.create(new ErrorMessage("Unknown column '" + name + "'."));
            }
        }
        for (DataRow row : input) {
            for (String name : valueColumns) {
                Object value = row.getValues()[input.find(name)];
                if (value == null) {
                    continue;
                }
                Object[] values = new Object[resultColumns.length];
                for (int i = 0; i < kept; i++) {
                    values[i] = row.getValues()[from[i]];
                }
                values[kept] = value;
                values[kept + 1] = name;
                add(new DataRow(values));
            }
        }
    }
}
