package CyvaRix;

// The cipher a component is set to use, by name (AES128 ... AES256GCM)
public class CipherParams {
	private String cipher = "";

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}
}
