package CyvaRix;

import java.sql.Types;

public class JsonEscapeFunction extends BaseFunction {

    public JsonEscapeFunction() {
        super("JSON_ESCAPE", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArgs(args);
        
        if(isNull(args[0])) {
            return null;
        }
        
        if(args[0] instanceof String) {
            return StringUtil.escapeJson((String)args[0], false);
        }
        
        throw ErrorFactory.create(
                "Function",
                ErrorFactory.format("The parameter is not a valid value."),
                new Object[0]);
        
    }
}
