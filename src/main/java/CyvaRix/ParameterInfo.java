package CyvaRix;

// The parameters of a procedure (LISTPROCEDUREPARAMETERS): its parameter table, and the attributes a value
// given at a position binds with.
public class ParameterInfo {
    private final ParamInfo[] parameters;

    public ParameterInfo(ParamInfo[] parameters) {
        this.parameters = parameters;
    }

    public ParamInfo[] getColumns() {
        return parameters;
    }

    // The procedure's parameter (not a result column) at the position (0-based) of the call's values; null
    // past the last one.
    public ParamInfo getParameterAttributes(int index) {
        return java.util.Arrays.stream(parameters).filter(ParamInfo::isParameter).skip(index).findFirst().orElse(null);
    }
}
