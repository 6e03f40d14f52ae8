package CyvaRix;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

// RETRIEVEDATA: all the rows of a table read (RFCGETTABLE, with the same arguments and variables), page after
// page: each page starts where the last row of the page before says (its rows@next value), until a page ends
// without one. The rows are pushed without the rows@next column, their values readable by column name.
public class SapDataRetriever implements Operation, ReaderHandler {
    private static final String NEXT = "rows@next";

    private FunctionArguments args;
    private String nextPage;
    private Map<String, Integer> sourceColumns;
    private Map<String, Integer> columns;

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        this.args = args;
        String page = args.getValue(NEXT);
        String last;
        do {
            RfcIterator input = SapOperationExecutor.copyArguments(args, NEXT);
            if (!StringUtil.isEmpty(page)) {
                input.set(NEXT, page);
            }
            nextPage = null;
            args.call("sapadoRFCGetTable", input, this, args.getOutput(), null);
            last = page;
            page = nextPage;
        } while (page != null && rowsRead(page) > rowsRead(last));
    }

    @Override
    public void fetchPage(RfcIterator row) throws ConversionException {
        Map<String, Integer> map = row.getColumnMap();
        Vector values = row.getRow();
        Integer at = map == null ? null : map.get(NEXT);
        if (values == null || at == null) {
            args.commitRow();
            return;
        }
        if (at < values.size()) {
            Object token = values.remove((int) at);
            if (token != null && !token.toString().isEmpty()) {
                nextPage = token.toString();
            }
        }
        if (map != sourceColumns) {
            sourceColumns = map;
            columns = new HashMap<String, Integer>(map);
            columns.remove(NEXT);
            for (Map.Entry<String, Integer> e : columns.entrySet()) {
                if (e.getValue() != null && e.getValue() > at) {
                    e.setValue(e.getValue() - 1);
                }
            }
        }
        row.setColumnMap(columns);
        row.setIndexed(true);
        try {
            args.commitRow();
        } finally {
            row.setColumnMap(map);
        }
    }

    // The rows a page token says were read before it ("n" or "n,key filter"); -1 for none.
    private static int rowsRead(String token) {
        if (StringUtil.isEmpty(token)) {
            return -1;
        }
        int comma = token.indexOf(',');
        return StringUtil.toInt(comma < 0 ? token : token.substring(0, comma), -1);
    }
}
