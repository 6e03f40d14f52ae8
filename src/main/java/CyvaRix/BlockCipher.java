package CyvaRix;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// A JCE cipher of a named provider: aes or 3des (tripledes) in a mode, PKCS5 padding in CBC and ECB
public class BlockCipher {
	protected final String algorithm;
	protected final String provider;
	protected Cipher cipher;

	public BlockCipher(String algorithm, String provider) {
		this.algorithm = algorithm;
		this.provider = provider;
	}

	protected String keyAlgorithm() {
		return algorithm.equals("aes") ? "AES" : "DESede";
	}

	protected String transformation(String mode) {
		boolean padded = mode.equalsIgnoreCase("CBC") || mode.equalsIgnoreCase("ECB");
		return keyAlgorithm() + "/" + mode + (padded ? "/PKCS5Padding" : "/NoPadding");
	}

	protected AlgorithmParameterSpec parameters(byte[] iv, int tagBytes) {
		return iv == null || iv.length == 0 ? null : new IvParameterSpec(iv);
	}

	public void init(byte[] key, byte[] iv, boolean encrypt, int tagBytes, String mode) throws CryptoException {
		try {
			cipher = Cipher.getInstance(transformation(mode == null || mode.isEmpty() ? "CBC" : mode), provider);
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, keyAlgorithm()), parameters(iv, tagBytes));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not initialize " + algorithm + " of provider " + provider + ": " + e.getMessage());
		}
	}

	public byte[] process(byte[] data) throws CryptoException {
		try {
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(algorithm + " failed: " + e.getMessage());
		}
	}
}
