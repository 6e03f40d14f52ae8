package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class AesGcmEngineTest {
	static final HexFormat HEX = HexFormat.of();
	// McGrew and Viega, "The Galois/Counter Mode of Operation", test cases 16 and 17
	static final byte[] KEY = HEX.parseHex("feffe9928665731c6d6a8f9467308308feffe9928665731c6d6a8f9467308308");
	static final byte[] PLAIN = HEX.parseHex("d9313225f88406e5a55909c5aff5269a86a7a9531534f7da2e4c303d8a318a72"
			+ "1c3c0c95956809532fcf0e2449a6b525b16aedf5aa0de657ba637b39");
	static final byte[] AAD = HEX.parseHex("feedfacedeadbeeffeedfacedeadbeefabaddad2");

	static void check(String iv, String cipher, String tag) throws Exception {
		AesGcmEngine engine = new AesGcmEngine();
		TaggedCipher encryptor = engine.createEncryptor(KEY, HEX.parseHex(iv), AAD);
		assertEquals(cipher, HEX.formatHex(BlockCipherTest.run(encryptor, PLAIN)));
		assertEquals(tag, HEX.formatHex(encryptor.getTag()));

		TaggedCipher decryptor = engine.createDecryptor(KEY, HEX.parseHex(iv), AAD, HEX.parseHex(tag));
		assertArrayEquals(PLAIN, BlockCipherTest.run(decryptor, HEX.parseHex(cipher)));

		byte[] wrong = HEX.parseHex(tag);
		wrong[15] ^= 1;
		TaggedCipher refusing = engine.createDecryptor(KEY, HEX.parseHex(iv), AAD, wrong);
		CryptoException e = assertThrows(CryptoException.class, () -> BlockCipherTest.run(refusing, HEX.parseHex(cipher)));
		assertEquals("Authentication tag does not match.", e.getMessage());
	}

	@Test
	void publishedVectors() throws Exception {
		check("cafebabefacedbaddecaf888", "522dc1f099567d07f47f37a32a84427d643a8cdcbfe5c0c97598a2bd2555d1aa"
				+ "8cb08e48590dbb3da7b08b1056828838c5f61e6393ba7a0abcc9f662", "76fc6ece0f4e1768cddf8853bb2d551b");
		check("cafebabefacedbad", "c3762df1ca787d32ae47c13bf19844cbaf1ae14d0b976afac52ff7d79bba9de0"
				+ "feb582d33934a4f0954cc2363bc73f7862ac430e64abe499f47c9b1f", "3a337dbf46a792c45e454913fe2ea8f2");
	}

	@Test
	void oneShotAndTagLength() throws Exception {
		AesGcmEngine engine = new AesGcmEngine();
		engine.generateKey();
		byte[] iv = CryptoUtil.randomBytes(12);
		EncryptionResult sealed = engine.encrypt(PLAIN, engine.key, iv);
		byte[] data = new byte[sealed.getData().length + 16];
		System.arraycopy(sealed.getData(), 0, data, 0, PLAIN.length);
		System.arraycopy(sealed.getTag(), 0, data, PLAIN.length, 16);
		assertArrayEquals(PLAIN, engine.decrypt(data, engine.key, iv, new byte[0]).getData());
		assertThrows(CryptoException.class, () -> engine.setTagLength(100));
	}

	@Test
	void shorterTagDecrypts() throws Exception {
		AesGcmEngine engine = new AesGcmEngine();
		engine.setTagLength(96);
		byte[] iv = HEX.parseHex("cafebabefacedbaddecaf888");
		TaggedCipher encryptor = engine.createEncryptor(KEY, iv, AAD);
		byte[] cipher = BlockCipherTest.run(encryptor, PLAIN);
		assertEquals(12, encryptor.getTag().length);
		TaggedCipher decryptor = engine.createDecryptor(KEY, iv, AAD, encryptor.getTag());
		assertArrayEquals(PLAIN, BlockCipherTest.run(decryptor, cipher));
	}

	@Test
	void selectorKnowsTheAesNames() {
		AesCipherSelector selector = new AesCipherSelector(null, null);
		selector.cipherParams.setCipher("aes192gcm");
		assertTrue(selector.usesAesGcm() && selector.usesAesCipher());
		selector.cipherParams.setCipher("AES256");
		assertTrue(selector.usesAesCipher() && !selector.usesAesGcm());
		selector.cipherParams.setCipher("3DES");
		assertFalse(selector.usesAesCipher());
	}
}
