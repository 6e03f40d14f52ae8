package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The core of EncryptedLogSink: encrypts text with Algorithm (3DES, DES or AES) in the mode CipherMode
// names (0 CBC, 1 ECB, 2 OFB, 3 CFB, 4 CTS, 5 8-bit OFB, 7 8-bit CFB, 8 CTR; PKCS7 padding in CBC and
// ECB). The key is KeyBytes, or the HashAlgorithm hash of KeyString (of KeyBytes with DeriveKey). The IV
// is IvBytes or IvString, else random; IncludeIv puts it before the ciphertext. The output is hex with
// HexOutput, Base64 with Base64Output, else the bytes as ISO-8859-1 text.
public class CipherComponent extends ComponentCore {
	static final String[] MODES = { "CBC", "ECB", "OFB", "CFB", "CTS", "OFB8", "GCM", "CFB8", "CTR" };

	public CipherComponent(Object events, Object owner) {
		super(events, owner);
	}

	public void setHexOutput(boolean value) {
		set("HexOutput", value);
	}

	public void setBase64Output(boolean value) {
		set("Base64Output", value);
	}

	public void setKeyBytes(byte[] value) {
		set("KeyBytes", value);
	}

	public void setDeriveKey(boolean value) {
		set("DeriveKey", value);
	}

	public void setAlgorithm(String value) {
		set("Algorithm", value);
	}

	public void setCipherMode(int value) {
		set("CipherMode", value);
	}

	public void setKeyString(String value) {
		set("KeyString", value);
	}

	public void setIvBytes(byte[] value) {
		set("IvBytes", value);
	}

	public void setIvString(String value) {
		set("IvString", value);
	}

	public void setKeyFormat(String value) {
		set("KeyFormat", value);
	}

	public void setHashAlgorithm(String value) {
		set("HashAlgorithm", value);
	}

	public void setIncludeIv(boolean value) {
		set("IncludeIv", value);
	}

	public void setStreamMode(boolean value) {
		set("StreamMode", value);
	}

	public String encrypt(String text) {
		String algorithm = getString("Algorithm").toUpperCase();
		String jceName = algorithm.equals("3DES") || algorithm.equals("TRIPLEDES") ? "DESede" : algorithm;
		int keyLength = jceName.equals("DESede") ? 24 : jceName.equals("DES") ? 8 : 32;
		String mode = MODES[getInt("CipherMode")];
		try {
			byte[] key = getBytes("KeyBytes");
			if (key.length == 0 || getBoolean("DeriveKey")) {
				String hash = getString("HashAlgorithm").toUpperCase().replaceFirst("^SHA(\\d)", "SHA-$1");
				byte[] material = key.length == 0 ? Strings.toBytes(getString("KeyString"), getEncoding()) : key;
				key = Arrays.copyOf(MessageDigest.getInstance(hash).digest(material), keyLength);
			}

			Cipher cipher = Cipher.getInstance(jceName + "/" + mode + (mode.equals("CBC") || mode.equals("ECB") ? "/PKCS5Padding" : "/NoPadding"));
			byte[] iv = getBytes("IvBytes").length > 0 ? getBytes("IvBytes") : Strings.toBytes(getString("IvString"), getEncoding());
			if (mode.equals("ECB") || iv.length == 0)
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jceName));
			else
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, jceName), new IvParameterSpec(iv));

			byte[] encrypted = cipher.doFinal(Strings.toBytes(text, getEncoding()));
			if (getBoolean("IncludeIv") && cipher.getIV() != null) {
				byte[] withIv = Arrays.copyOf(cipher.getIV(), cipher.getIV().length + encrypted.length);
				System.arraycopy(encrypted, 0, withIv, cipher.getIV().length, encrypted.length);
				encrypted = withIv;
			}
			return format(encrypted, getBoolean("HexOutput"), getBoolean("Base64Output"));
		} catch (GeneralSecurityException e) {
			throw new ServiceException(e, "Could not encrypt with " + algorithm + "/" + mode + ": " + e.getMessage());
		}
	}

	static String format(byte[] data, boolean hex, boolean base64) {
		if (hex)
			return HexFormat.of().formatHex(data);
		return base64 ? Base64.getEncoder().encodeToString(data) : new String(data, StandardCharsets.ISO_8859_1);
	}
}
