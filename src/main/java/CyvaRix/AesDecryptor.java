package CyvaRix;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// AES in the modes of StreamingCipherMode, decrypting: OFB, CFB and CTR run the forward block function
class AesDecryptor extends StreamingCipherMode {
	private final Cipher forward;
	private final Cipher inverse;

	AesDecryptor(byte[] key, byte[] iv, int mode, int padding, int wordSize) throws CryptoException {
		super(iv, 16, 16, mode, padding, wordSize);
		forward = blockFunction(key, Cipher.ENCRYPT_MODE);
		inverse = blockFunction(key, Cipher.DECRYPT_MODE);
		ready = true;
		finished = true;
	}

	static Cipher blockFunction(byte[] key, int direction) throws CryptoException {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(direction, new SecretKeySpec(key, "AES"));
			return aes;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoException("Invalid AES key: " + e.getMessage());
		}
	}

	@Override
	protected void processBlock() throws Exception {
		(mode == 3 || mode == 4 || mode == 6 ? forward : inverse).doFinal(inputBuffer, 0, 16, inputBuffer, 0);
	}
}
