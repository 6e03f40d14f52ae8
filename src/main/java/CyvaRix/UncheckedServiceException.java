package CyvaRix;

// What a component wrapper throws for its core's ServiceException: the same code and message, unchecked.
public class UncheckedServiceException extends RuntimeException {
	private final int code;

	public UncheckedServiceException(ServiceException cause) {
		super(cause.getMessage(), cause);
		this.code = cause.getErrorCode();
	}

	public int getCode() {
		return code;
	}
}
