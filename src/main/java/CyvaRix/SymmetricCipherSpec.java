package CyvaRix;

// A block cipher's sizes, key, IV, mode (1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR) and padding
// (1 none, 2 PKCS7, 3 zeros, 4 ANSI X9.23, 5 ISO 10126), and its encryptor and decryptor
public abstract class SymmetricCipherSpec extends CipherBase {
	protected KeySizeRange[] blockSizes;
	protected int ivSize;
	protected int feedbackSize;
	protected int mode;
	protected int padding;
	protected byte[] key;
	protected byte[] iv;

	public void setKey(byte[] key) throws CryptoException {
		setKeySize(key.length * 8);
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key;
	}

	public void setIv(byte[] iv) throws CryptoException {
		this.iv = iv.clone();
	}

	public byte[] getIv() {
		return iv;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public abstract void generateKey() throws CryptoException;

	public abstract void generateIv() throws CryptoException;

	public abstract CipherEngine createEncryptor(byte[] key, byte[] iv) throws CryptoException;

	public abstract CipherEngine createDecryptor(byte[] key, byte[] iv) throws CryptoException;
}
