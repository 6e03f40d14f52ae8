package CyvaRix;

import java.util.ArrayList;

// The parameter values of a statement, in the order of its ? markers or of the procedure's parameters.
public class ParamList extends ArrayList<ParamValue> {
    // The values in order, as the engine binds them to the ? markers.
    public Object[] values() {
        return stream().map(ParamValue::getValue).toArray();
    }
}
