package CyvaRix;

// The base of the provider-bound cipher set-ups: initSymmetric picks the cipher for an algorithm name,
// init keys it for a direction (encrypt), a key of keyBits bits (0: any size) and, for AEAD, a tag of
// tagBytes bytes; process then runs it.
public abstract class CipherInitBase {
	protected BlockCipher engine;

	public abstract void initSymmetric(String algorithm, byte[] key, byte[] iv, boolean encrypt, int keyBits, int tagBytes, String mode)
			throws CryptoException;

	public void init(byte[] key, byte[] iv, boolean encrypt, int keyBits, int tagBytes, String mode) throws CryptoException {
		if (keyBits > 0 && key.length * 8 != keyBits)
			throw new CryptoException("Invalid key size: " + key.length * 8 + " bits, " + keyBits + " expected.");
		engine.init(key, iv, encrypt, tagBytes, mode);
	}

	public byte[] process(byte[] data) throws CryptoException {
		return engine.process(data);
	}
}
