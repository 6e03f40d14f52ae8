package CyvaRix;

public class CryptoException extends Exception {
	public CryptoException(String message) {
		super(message);
	}
}
