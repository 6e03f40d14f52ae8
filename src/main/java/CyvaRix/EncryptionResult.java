package CyvaRix;

public class EncryptionResult extends CipherOutput {
	public EncryptionResult(byte[] data, byte[] tag) {
		super(data, tag);
	}
}
