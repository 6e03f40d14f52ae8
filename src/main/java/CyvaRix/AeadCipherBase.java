package CyvaRix;

// The base of the authenticated ciphers: their sizes, the key and input of a one-shot run, and the
// streaming encryptor and decryptor
public abstract class AeadCipherBase {
	protected KeySizeRange[] keySizeSpecs;
	protected KeySizeRange[] extendedKeySizeSpecs;
	protected KeySizeRange[] blockSizeSpecs;
	protected int keySize;
	protected int blockSize;
	protected int outputBlockSize;
	protected byte[] key;
	protected byte[] input;

	public void setInput(byte[] input) {
		this.input = input.clone();
	}

	protected void initInput() {
		input = new byte[0];
	}

	public abstract void setKey(byte[] key);

	public abstract void setIv(byte[] iv);

	public abstract void generateKey() throws CryptoException;

	public abstract void generateIv() throws CryptoException;

	public abstract CipherOutput doFinal() throws CryptoException;

	public abstract CipherOutput doFinalDecrypt() throws CryptoException;

	public abstract CipherOutput encryptUpdate(byte[] input, byte[] key) throws CryptoException;

	public abstract CipherOutput decryptUpdate(byte[] input, byte[] key) throws CryptoException;

	public abstract TaggedCipher createEncryptor(byte[] key, byte[] iv, byte[] aad) throws CryptoException;

	public abstract TaggedCipher createDecryptor(byte[] key, byte[] iv, byte[] aad, byte[] tag) throws CryptoException;
}
