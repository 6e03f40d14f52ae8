package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class BlockCipherTest {
	static final HexFormat HEX = HexFormat.of();
	static final String[] JDK_MODES = { null, "CBC", "ECB", "OFB", "CFB", "CTS", "CTR" };
	static final String[] JDK_PADDINGS = { null, "NoPadding", "PKCS5Padding", null, null, "ISO10126Padding" };

	// Whole blocks through processBytes, the rest through doFinal
	static byte[] run(CipherEngine engine, byte[] input) throws Exception {
		int split = input.length / 2 / engine.getBlockSize() * engine.getBlockSize();
		byte[] output = new byte[input.length + 16];
		int count = engine.processBytes(input, 0, split, output, 0);
		byte[] last = engine.doFinal(input, split, input.length - split);
		byte[] all = Arrays.copyOf(output, count + last.length);
		System.arraycopy(last, 0, all, count, last.length);
		return all;
	}

	static void checkVector(SymmetricCipherSpec spec, String key, String plain, String cipher) throws Exception {
		spec.setKey(HEX.parseHex(key));
		spec.setMode(2);
		assertEquals(cipher, HEX.formatHex(run(spec.createEncryptor(spec.getKey(), null), HEX.parseHex(plain))), key);
		assertEquals(plain, HEX.formatHex(run(spec.createDecryptor(spec.getKey(), null), HEX.parseHex(cipher))), key);
	}

	@Test
	void knownAnswers() throws Exception {
		// Blowfish: Eric Young's vectors; CAST-128: RFC 2144 B.1; DES: the FIPS 46 worked example
		checkVector(new BlockCipherSpec(), "0000000000000000", "0000000000000000", "4ef997456198dd78");
		checkVector(new BlockCipherSpec(), "ffffffffffffffff", "ffffffffffffffff", "51866fd5b85ecb8a");
		checkVector(new BlockCipherSpec(), "fedcba9876543210", "0123456789abcdef", "0aceab0fc6a0a28d");
		checkVector(new BlockCipherSpec2(), "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2");
		checkVector(new BlockCipherSpec2(), "01234567123456782345", "0123456789abcdef", "eb6a711a2c02271b");
		checkVector(new BlockCipherSpec2(), "0123456712", "0123456789abcdef", "7ac816d16e9b302e");

		byte[] block = HEX.parseHex("0123456789abcdef");
		assertEquals("85e813540f0ab405", HEX.formatHex(run(new KeyedBlockCipher(HEX.parseHex("133457799bbcdff1"), null, 2, 1, 64), block)));
	}

	@Test
	void badKeySizeRefused() {
		CryptoException e = assertThrows(CryptoException.class, () -> new BlockCipherSpec().setKey(new byte[3]));
		assertTrue(e.getMessage().startsWith("Invalid key size"), e.getMessage());
		assertThrows(CryptoException.class, () -> new BlockCipherSpec2().setKey(new byte[17]));
	}

	// Every mode and padding round trips; where SunJCE has the same mode and padding, it agrees
	@Test
	void modesAndPaddings() throws Exception {
		byte[] message = "A message of 37 bytes to be enciphered".substring(0, 37).getBytes();
		for (SymmetricCipherSpec spec : new SymmetricCipherSpec[] { new BlockCipherSpec(), new BlockCipherSpec2() }) {
			String jdkName = spec instanceof BlockCipherSpec ? "Blowfish" : null;
			spec.generateKey();
			spec.generateIv();
			for (int mode = 1; mode <= 6; mode++)
				for (int padding = 1; padding <= 5; padding++)
					for (int word : new int[] { 64, 8 }) {
						if (word == 8 && mode != 3 && mode != 4 || padding == 1 && (mode == 1 || mode == 2))
							continue;
						String label = mode + "/" + padding + "/" + word;
						spec.setMode(mode);
						spec.setPadding(padding);
						spec.feedbackSize = word;
						byte[] encrypted = run(spec.createEncryptor(spec.getKey(), spec.getIv()), message);
						assertArrayEquals(message, run(spec.createDecryptor(spec.getKey(), spec.getIv()), encrypted), label);

						if (jdkName != null && JDK_PADDINGS[padding] != null && padding != 5 && (mode < 5 && mode != 3 || padding == 1)) {
							Cipher jdk = Cipher.getInstance(jdkName + "/" + JDK_MODES[mode] + (word == 8 ? "8/" : "/") + JDK_PADDINGS[padding]);
							jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(spec.getKey(), jdkName), mode == 2 ? null : new IvParameterSpec(spec.getIv()));
							assertArrayEquals(jdk.doFinal(message), encrypted, label);
						}
					}
		}
	}

	// Decrypting with padding, a piece that ends inside a block waits for the rest
	@Test
	void decryptTakesPiecesOfBlocks() throws Exception {
		byte[] message = "A message of 37 bytes to be enciphered".substring(0, 37).getBytes();
		BlockCipherSpec spec = new BlockCipherSpec();
		spec.generateKey();
		spec.generateIv();
		spec.setMode(1);
		spec.setPadding(2);
		byte[] encrypted = run(spec.createEncryptor(spec.getKey(), spec.getIv()), message);
		CipherEngine decryptor = spec.createDecryptor(spec.getKey(), spec.getIv());
		byte[] output = new byte[encrypted.length + 16];
		int count = decryptor.processBytes(encrypted, 0, 13, output, 0);
		byte[] last = decryptor.doFinal(encrypted, 13, encrypted.length - 13);
		System.arraycopy(last, 0, output, count, last.length);
		assertArrayEquals(message, Arrays.copyOf(output, count + last.length));
	}

	@Test
	void ctsNeedsMoreThanOneBlock() throws Exception {
		BlockCipherSpec2 spec = new BlockCipherSpec2();
		spec.generateKey();
		spec.setMode(5);
		Exception e = assertThrows(Exception.class, () -> run(spec.createEncryptor(spec.getKey(), new byte[8]), new byte[8]));
		assertTrue(e.getMessage().startsWith("CTS require"));
	}

	@Test
	void badPaddingRefused() throws Exception {
		BlockCipherSpec spec = new BlockCipherSpec();
		spec.generateKey();
		spec.setPadding(2);
		byte[] encrypted = run(spec.createEncryptor(spec.getKey(), new byte[8]), new byte[16]);
		assertThrows(Exception.class, () -> run(spec.createDecryptor(spec.getKey(), new byte[8]), Arrays.copyOf(encrypted, 16)));
	}
}
