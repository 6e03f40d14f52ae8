package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.KDF2BytesGenerator;
import org.bouncycastle.crypto.params.KDFParameters;
import org.junit.jupiter.api.Test;

// The components as their constructors set them up: the key derived from the empty key text
class KeyDerivingEncryptorTest {
	static final String LINE = "2026-12-10 23:59 logon of user DEMO";

	@Test
	void kdf2EncryptorOutputDecryptsWithTheDerivedKey() throws Exception {
		byte[] sealed = Base64.getDecoder().decode(new Kdf2Encryptor().encryptString(LINE));

		KDF2BytesGenerator kdf2 = new KDF2BytesGenerator(new SHA256Digest());
		kdf2.init(new KDFParameters(new byte[0], new byte[0]));
		byte[] key = new byte[32];
		kdf2.generateBytes(key, 0, 32);

		Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
		gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
		assertEquals(LINE, new String(gcm.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8));
	}

	@Test
	void encryptedLogSinkOutputDecryptsWithTheDerivedKey() throws Exception {
		byte[] encrypted = new EncryptedLogSink().encrypt(LINE).getBytes(StandardCharsets.ISO_8859_1);

		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(new byte[0]), 24);
		Cipher des = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
		assertEquals(LINE, new String(des.doFinal(encrypted), StandardCharsets.UTF_8));
	}
}
