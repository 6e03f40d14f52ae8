package CyvaRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// LISTVIEWS: the tables of the system (DD02L/DD02T, by TableMode, Tables and Views) and then the SAP
// Queries (by QueryMode), one pushed row per table.
public class SapViewLister implements Operation {
    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        // both readers work on the arguments item: the second starts from the arguments as given
        RfcIterator params = args.getParameters();
        Map<String, List<String>> given = snapshot(params);
        new SapTableDictionaryReader().execute(args);
        restore(params, given);
        new QueryTableSource().loadTables(args);
    }

    private static Map<String, List<String>> snapshot(RfcIterator item) throws ConversionException {
        Map<String, List<String>> values = new LinkedHashMap<>();
        for (String name : item.getNames()) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < item.count(name); i++) {
                list.add(item.getValueAt(name, i));
            }
            values.put(name, list);
        }
        return values;
    }

    private static void restore(RfcIterator item, Map<String, List<String>> values) throws ConversionException {
        for (String name : item.getNames()) {
            if (!values.containsKey(name)) {
                item.remove(name);
            }
        }
        for (Map.Entry<String, List<String>> e : values.entrySet()) {
            item.remove(e.getKey());
            for (String value : e.getValue()) {
                item.set(e.getKey() + "#", value);
            }
        }
    }
}
