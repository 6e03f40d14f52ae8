package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CipherWrapperTest {
	static final byte[] KEY = HexFormat.of().parseHex("000102030405060708090a0b0c0d0e0f");
	static final byte[] IV = HexFormat.of().parseHex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff");
	static final byte[] TEXT = "Encrypted by mode name, 43 bytes long text.".getBytes(StandardCharsets.UTF_8);

	static CipherWrapper wrapper(String mode, String padding) {
		CipherWrapper wrapper = new CipherWrapper();
		wrapper.setModeByName(mode);
		wrapper.setPaddingModeByName(padding);
		wrapper.setKey(KEY);
		wrapper.setIv(IV);
		return wrapper;
	}

	static byte[] jdk(String transformation, java.security.spec.AlgorithmParameterSpec spec) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), spec);
		return cipher.doFinal(TEXT);
	}

	@Test
	void encryptsAndDecryptsByModeName() throws Exception {
		for (String mode : new String[] { "CBC", "ECB", "OFB", "CFB", "CTS", "8OFB", "GCM", "8CFB", "CTR", "XTS" }) {
			CipherWrapper wrapper = wrapper(mode, mode.equals("CTR") || mode.equals("CTS") ? "NONE" : "PKCS7");
			if (mode.equals("XTS"))
				wrapper.setKey(new byte[32]);
			wrapper.encrypt(TEXT, false);
			wrapper.flush();
			byte[] encrypted = wrapper.getOutput();
			assertArrayEquals(TEXT, wrapper.decrypt(encrypted, true), mode);
		}
		assertArrayEquals(jdk("AES/CBC/PKCS5Padding", new IvParameterSpec(IV)), wrapper("cbc", "PKCS7").encrypt(TEXT, true));
		assertArrayEquals(jdk("AES/CFB8/NoPadding", new IvParameterSpec(IV)), wrapper("8CFB", "NONE").encrypt(TEXT, true));
		assertArrayEquals(jdk("AES/GCM/NoPadding", new GCMParameterSpec(128, IV)), wrapper("GCM", "NONE").encrypt(TEXT, true));

		// IEEE 1619 XTS-AES vector 1
		CipherWrapper xts = wrapper("XTS", "NONE");
		xts.setKey(new byte[32]);
		xts.setIv(new byte[16]);
		assertEquals("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e",
				HexFormat.of().formatHex(xts.encrypt(new byte[32], true)));

		UncheckedServiceException e = assertThrows(UncheckedServiceException.class, () -> new CipherWrapper().setModeByName("CBC2"));
		assertEquals("The Enum string value 'CBC2' is invalid.", e.getMessage());
	}

	@Test
	void wrongTagRefused() throws Exception {
		CipherWrapper wrapper = wrapper("GCM", "NONE");
		byte[] sealed = wrapper.encrypt(TEXT, true);
		sealed[3] ^= 1;
		assertThrows(UncheckedServiceException.class, () -> wrapper.decrypt(sealed, true));

		// a Tag of 96 bits is checked whole
		byte[] jdk = jdk("AES/GCM/NoPadding", new GCMParameterSpec(96, IV));
		CipherWrapper tagged = wrapper("GCM", "NONE");
		tagged.setTag(java.util.Arrays.copyOfRange(jdk, TEXT.length, jdk.length));
		assertArrayEquals(TEXT, tagged.decrypt(java.util.Arrays.copyOf(jdk, TEXT.length), true));
	}

	// Settings reached through config: files in and out, hex output
	@Test
	void filesAndHex(@TempDir Path dir) throws Exception {
		Path in = dir.resolve("in.txt"), out = dir.resolve("out.txt");
		Files.write(in, TEXT);
		CipherWrapper wrapper = wrapper("CBC", "PKCS7");
		wrapper.config("InputPath=" + in);
		wrapper.config("OutputPath=" + out);
		wrapper.config("HexEncoded=true");
		assertEquals("true", wrapper.config("HexEncoded"));
		wrapper.encrypt(null, true);
		assertEquals(HexFormat.of().formatHex(jdk("AES/CBC/PKCS5Padding", new IvParameterSpec(IV))), Files.readString(out));
		assertThrows(UncheckedServiceException.class, () -> wrapper.encrypt(null, true));

		wrapper.config("InputPath=" + out);
		wrapper.config("Overwrite=true");
		wrapper.config("OutputPath=");
		assertArrayEquals(TEXT, wrapper.decrypt(null, true));
	}

	// EngineStreamAdapter's one call is the config call of its core
	@Test
	void engineStreamAdapterAnswersConfig() {
		EngineStreamAdapter adapter = new EngineStreamAdapter();
		assertEquals("2", adapter.config("Mode"));
		adapter.config("Label=audit");
		assertEquals("audit", adapter.config("Label"));
		assertThrows(UncheckedServiceException.class, () -> adapter.config("NoSuchSetting=1"));
	}
}
