package CyvaRix;

import java.util.Arrays;

import javax.crypto.Cipher;

// XTS-AES (IEEE 1619): the key is two AES keys, the IV the tweak of the data unit; a last partial
// block steals the end of the ciphertext of the block before it
final class XtsCipher {
	private XtsCipher() {
	}

	static byte[] crypt(byte[] key, byte[] tweak, byte[] data, boolean encrypt) throws Exception {
		if (data.length < 16)
			throw new CryptoException("XTS needs at least one block of data.");
		int half = key.length / 2;
		Cipher cipher = AesDecryptor.blockFunction(Arrays.copyOf(key, half), encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
		byte[] t = AesDecryptor.blockFunction(Arrays.copyOfRange(key, half, key.length), Cipher.ENCRYPT_MODE)
				.doFinal(Arrays.copyOf(tweak, 16));

		byte[] out = data.clone();
		int tail = data.length % 16;
		int plain = data.length / 16 - (tail == 0 ? 0 : 1);
		for (int j = 0; j < plain; j++) {
			xex(cipher, t, out, j * 16);
			multiply(t);
		}
		if (tail == 0)
			return out;

		int last = plain * 16;
		byte[] next = t.clone();
		multiply(next);
		// Encrypting, the partial block goes with the next tweak; decrypting, the full block does
		xex(cipher, encrypt ? t : next, out, last);
		byte[] stolen = new byte[16];
		System.arraycopy(out, last + 16, stolen, 0, tail);
		System.arraycopy(out, last + tail, stolen, tail, 16 - tail);
		System.arraycopy(out, last, out, last + 16, tail);
		xex(cipher, encrypt ? next : t, stolen, 0);
		System.arraycopy(stolen, 0, out, last, 16);
		return out;
	}

	private static void xex(Cipher cipher, byte[] t, byte[] buffer, int offset) throws Exception {
		for (int i = 0; i < 16; i++)
			buffer[offset + i] ^= t[i];
		cipher.doFinal(buffer, offset, 16, buffer, offset);
		for (int i = 0; i < 16; i++)
			buffer[offset + i] ^= t[i];
	}

	// t = t * alpha in GF(2^128), little-endian
	private static void multiply(byte[] t) {
		int carry = (t[15] >> 7) & 1;
		for (int i = 15; i > 0; i--)
			t[i] = (byte) ((t[i] << 1) | ((t[i - 1] >> 7) & 1));
		t[0] = (byte) ((t[0] << 1) ^ (carry * 0x87));
	}
}
