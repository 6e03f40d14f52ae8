package CyvaRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

// A parameter of a procedure (a function module) as LISTPROCEDUREPARAMETERS pushes it: its name, its
// direction as JDBC numbers it (1 IN, 2 INOUT, 3 a result column, 4 OUT), its JDBC type, and the other
// attributes of its row (StructInfo, other:tablename, NativeType ...).
public class ParamInfo {
    public static final int IN = 1;
    public static final int INOUT = 2;
    public static final int RESULT_COLUMN = 3;
    public static final int OUT = 4;

    private final Map<String, String> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public ParamInfo(RfcIterator row) throws ConversionException {
        for (String name : row.getNames()) {
            attributes.put(name, row.getValue(name));
        }
    }

    public String getName() {
        return attributes.get("ParameterName");
    }

    public int getDirection() {
        String direction = StringUtil.normalize(attributes.get("Direction"));
        switch (direction) {
            case "IN": return IN;
            case "INOUT": return INOUT;
            case "OUT": return OUT;
            case "RESULT_COLUMN": return RESULT_COLUMN;
            default: return 0;
        }
    }

    // A parameter of the call, not a column of its result.
    public boolean isParameter() {
        return getDirection() != RESULT_COLUMN;
    }

    // The JDBC type of the parameter's DataTypeName.
    public int getDataType() {
        return DataTypes.fromName(attributes.get("DataTypeName"));
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    // The parameters of the procedure, read with LISTPROCEDUREPARAMETERS once and then kept in the
    // connection's metadata cache (which CLEARCACHE empties).
    public static ParamInfo[] load(Connection2 connection, String procedure) throws ConversionException {
        String key = PropertiesParser.CACHE_PREFIX + "procedure:" + procedure.toUpperCase(Locale.ROOT);
        ParamInfo[] cached = (ParamInfo[]) connection.getCache().get(key);
        if (cached != null) {
            return cached;
        }
        List<ParamInfo> params = new ArrayList<>();
        for (RfcIterator item : connection.operation("sapadoListProcedureParameters", null, connection.getContext(),
                "procedurename", procedure)) {
            params.add(new ParamInfo(item));
        }
        ParamInfo[] result = params.toArray(new ParamInfo[0]);
        connection.getCache().put(key, result);
        return result;
    }
}
