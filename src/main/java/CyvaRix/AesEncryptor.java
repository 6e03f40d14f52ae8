package CyvaRix;

import javax.crypto.Cipher;

// AES in the modes of AbstractCipherMode, encrypting (the JDK's AES block function)
class AesEncryptor extends AbstractCipherMode {
	private final Cipher aes;

	AesEncryptor(byte[] key, byte[] iv, int mode, int padding, int wordSize) throws CryptoException {
		super(iv, 16, 16, mode, padding, wordSize);
		aes = AesDecryptor.blockFunction(key, Cipher.ENCRYPT_MODE);
		ready = true;
		finished = true;
	}

	@Override
	protected void processBlock() throws Exception {
		aes.doFinal(inputBuffer, 0, 16, inputBuffer, 0);
	}
}
