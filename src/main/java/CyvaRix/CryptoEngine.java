package CyvaRix;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// The core of Kdf2Encryptor: encrypts text with AES-256-GCM (Algorithm 0) under a key that KeyDerivation
// "KDF2" (ISO 18033-2) derives from Key, else KeyText, with the HashAlgorithm (0 SHA-1, 1 SHA-224, 2 SHA-256,
// 3 SHA-384, 4 SHA-512) and Salt when UseSalt is set; AuthData is the additional data. The IV is Iv or
// IvText, else 12 random bytes put before the ciphertext. The tag follows the ciphertext. The output is hex
// with UseHex, else as OutputFormat says (0 ISO-8859-1 text, 1 hex, 2 Base64).
public class CryptoEngine extends ComponentCore {
	private static final String[] HASHES = { "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512" };

	public CryptoEngine(Object events, Object owner) {
		super(events, owner);
	}

	// The cipher helper side (BcfksKeyStoreLoader): init, setAeadParameters, then process.
	private byte[] cipherKey = emptyBytes;
	private boolean decrypting;
	private org.bouncycastle.crypto.params.AEADParameters aead;

	public CryptoEngine() {
		this(null, new Object());
	}

	// algorithm "aes-ccm"; mode and padding are those of the algorithm.
	public void init(String algorithm, byte[] key, byte[] iv, boolean decrypt, int mode, int padding) {
		if (!algorithm.equalsIgnoreCase("aes-ccm")) {
			throw new ServiceException(501, "Unsupported cipher " + algorithm + ".");
		}
		cipherKey = key;
		decrypting = decrypt;
	}

	public void setAeadParameters(byte[] nonce, int tagBytes, byte[] authData) {
		aead = new org.bouncycastle.crypto.params.AEADParameters(new org.bouncycastle.crypto.params.KeyParameter(cipherKey), tagBytes * 8, nonce, authData);
	}

	// The whole input through the cipher (AES-CCM is one shot: last must be true).
	public byte[] process(byte[] data, int offset, int length, boolean last) throws org.bouncycastle.crypto.InvalidCipherTextException {
		org.bouncycastle.crypto.modes.CCMModeCipher ccm = org.bouncycastle.crypto.modes.CCMBlockCipher.newInstance(org.bouncycastle.crypto.engines.AESEngine.newInstance());
		ccm.init(!decrypting, aead);
		byte[] out = new byte[ccm.getOutputSize(length)];
		int n = ccm.processBytes(data, offset, length, out, 0);
		return java.util.Arrays.copyOf(out, n + ccm.doFinal(out, n));
	}

	// "HMACSHA512" (or another JCE Mac name) of data under key.
	public static byte[] hmac(String algorithm, byte[] key, byte[] data) throws java.security.GeneralSecurityException {
		javax.crypto.Mac mac = javax.crypto.Mac.getInstance(algorithm);
		mac.init(new javax.crypto.spec.SecretKeySpec(key, algorithm));
		return mac.doFinal(data);
	}

	// PBKDF2 over the password octets with HMAC-SHA512 or HMAC-SHA3-512; keySize in bytes.
	public static byte[] deriveKey(String algorithm, byte[] password, byte[] salt, int iterations, int keySize) {
		org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator generator = new org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator(
				algorithm.equalsIgnoreCase("HMACSHA3_512") ? new org.bouncycastle.crypto.digests.SHA3Digest(512) : new org.bouncycastle.crypto.digests.SHA512Digest());
		generator.init(password, salt, iterations);
		return ((org.bouncycastle.crypto.params.KeyParameter) generator.generateDerivedParameters(keySize * 8)).getKey();
	}

	public void setOverwrite(boolean value) {
		set("Overwrite", value);
	}

	public void setUsage(int value) {
		set("Usage", value);
	}

	public void setAlgorithm(int value) {
		set("Algorithm", value);
	}

	public void setInputFormat(int value) {
		set("InputFormat", value);
	}

	public void setUseHex(boolean value) {
		set("UseHex", value);
	}

	public void setKey(byte[] value) {
		set("Key", value);
	}

	public void setIv(byte[] value) {
		set("Iv", value);
	}

	public void setHashAlgorithm(int value) {
		set("HashAlgorithm", value);
	}

	public void setKeyText(String value) {
		set("KeyText", value);
	}

	public void setSalt(byte[] value) {
		set("Salt", value);
	}

	public void setAuthData(byte[] value) {
		set("AuthData", value);
	}

	public void setKeyDerivation(String value) {
		set("KeyDerivation", value);
	}

	public void setOutputFormat(int value) {
		set("OutputFormat", value);
	}

	public void setIvText(String value) {
		set("IvText", value);
	}

	public void setUseSalt(boolean value) {
		set("UseSalt", value);
	}

	public void setUsePadding(boolean value) {
		set("UsePadding", value);
	}

	public String encrypt(String text) {
		byte[] secret = getBytes("Key").length > 0 ? getBytes("Key") : Strings.toBytes(getString("KeyText"), getEncoding());
		byte[] iv = getBytes("Iv").length > 0 ? getBytes("Iv") : Strings.toBytes(getString("IvText"), getEncoding());
		boolean generatedIv = iv.length == 0;
		try {
			byte[] key = getString("KeyDerivation").equalsIgnoreCase("KDF2")
					? kdf2(HASHES[getInt("HashAlgorithm")], secret, getBoolean("UseSalt") ? getBytes("Salt") : emptyBytes, 32)
					: secret;
			if (generatedIv)
				iv = CryptoUtil.randomBytes(12);

			byte[] sealed = new AesGcmEngine().createEncryptor(key, iv, getBytes("AuthData")).sealAll(Strings.toBytes(text, getEncoding()));
			ByteBuffer out = ByteBuffer.allocate((generatedIv ? iv.length : 0) + sealed.length);
			if (generatedIv)
				out.put(iv);
			out.put(sealed);

			int format = getBoolean("UseHex") ? 1 : getInt("OutputFormat");
			return CipherComponent.format(out.array(), format == 1, format == 2);
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e, "Could not encrypt: " + e.getMessage());
		}
	}

	// KDF2: the hashes of secret || counter || info for counter 1, 2, ... cut to length bytes
	static byte[] kdf2(String hash, byte[] secret, byte[] info, int length) throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(hash);
		ByteBuffer key = ByteBuffer.allocate(length + digest.getDigestLength());
		for (int counter = 1; key.position() < length; counter++) {
			digest.update(secret);
			digest.update(ByteBuffer.allocate(4).putInt(counter).array());
			key.put(digest.digest(info));
		}
		return java.util.Arrays.copyOf(key.array(), length);
	}
}
