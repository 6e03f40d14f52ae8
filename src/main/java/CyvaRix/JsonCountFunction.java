/*
 * JSON_COUNT returns how many non-null entries JsonParser.collectValues yields from the arguments,
 * or null when checkArgs rejects them.
 */
package CyvaRix;

import java.sql.Types;
import java.util.Vector;

public class JsonCountFunction extends BaseFunction {

	public JsonCountFunction() {
		super("JSON_COUNT", Types.INTEGER, 2, 2);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		if (!checkArgs(args, true)) return null;
		Vector vargs = JsonParser.collectValues(args);
		int count = 0;
		for (Object obj : vargs) {
			if (obj != null) count++;
		}
		return count;
	}
}
