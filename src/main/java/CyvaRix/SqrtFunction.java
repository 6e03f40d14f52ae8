/*
 * Implements SQRT for one argument: null gives null, and any other value is converted to double
 * (0.0 as default) and its square root returned.
 */
package CyvaRix;

import java.sql.Types;

public class SqrtFunction extends BaseFunction {

    public SqrtFunction() {
        super("SQRT", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] parameters) throws Exception {
        checkArgs(parameters);
        if (isNull(parameters[0]))
            return null;
        else
            return toResult(Math
                            .sqrt(ValueConverter.toDouble(parameters[0], 0.0)));
    }
}
