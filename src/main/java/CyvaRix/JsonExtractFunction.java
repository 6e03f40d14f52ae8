package CyvaRix;

import java.sql.Types;

public class JsonExtractFunction extends BaseFunction {
    public JsonExtractFunction() {
        // Takes exactly two arguments and reports a VARCHAR result.
        super("JSON_EXTRACT", Types.VARCHAR, 2, 2);
    }

    /**
     * Executes this function.
     * 
     * @param context
     *            the evaluation context for this execution.
     * @param args
     *            the arguments to this function.
     * @return the result of the execution.
     * @throws Exception
     *             if an error occurs.
     */
    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        checkArgs(args);
        // checkArgs runs outside the try, so its errors propagate. A null document returns null,
        // and any later failure is logged (when a logger exists) and also returns null.
        try {
            JsonParser jsonParser = null;
            if (args[0] instanceof JsonDocument) {
                jsonParser = JsonParser.fromDocument((JsonDocument) args[0]);
            } else if (args[0] == null) {
                return null;
            } else {
                jsonParser = JsonParser.parse((String) args[0]);
            }
            return jsonParser.extract( (String) args[1]);
        } catch (Exception ex) {
            if (context.getSession() != null && context.getSession().getLogger() != null)
                context.getSession().getLogger().log(3, MessageKeys.FUNCTION_ERROR, "{0}: {1}", "JSON_EXTRACT", StringUtil.getErrorMessage(ex));
            return null;
        }
    
    }
}
