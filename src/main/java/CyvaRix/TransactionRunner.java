package CyvaRix;

public final class TransactionRunner {
	public interface Executable {
		ExecutionResult execute() throws Exception;
	}

	public static ExecutionResult execute2(
			CompletionListener listener,
			Executable action) throws Exception {
		return executeWithFinally(listener, null, action);
	}

	public static ExecutionResult executeWithFinally(
			CompletionListener listener,
			ExecutionResult retValue,
			Executable action) throws Exception {
		if (listener instanceof NoopListener) {
			return action.execute();
		}

		Exception error = null;
		try {
			retValue = action.execute();
		}
		catch (Exception err) {
			error = err;
			throw err;
		} finally {
			listener.onComplete(error, retValue);
		}

		return retValue;
	}
}
