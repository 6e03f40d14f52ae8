package CyvaRix;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// GCM (NIST SP 800-38D) on the JDK's AES block function: a counter keystream after J0 and a GHASH
// of the additional data and the ciphertext, chunk by chunk, each chunk giving as many bytes out as
// in. doFinal gives the tag when encrypting and refuses a tag that does not match when decrypting.
class GcmCore {
	private Cipher aes;
	private byte[] iv;
	private byte[] aad;
	private byte[] tag;
	private int tagLength;
	private boolean encrypting;
	private boolean ivGenerated;
	private int ivLength;

	private byte[] j0;
	private byte[] counter;
	private byte[] keystream = new byte[16];
	private int used;
	private final byte[] hashBlock = new byte[16];
	private int hashed;
	private long dataLength;
	private long h0, h1, x0, x1;

	void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagLength, long aadLength, boolean encrypting)
			throws CryptoException {
		this.tag = tag;
		this.encrypting = encrypting;
		reinit(key, iv, aad, tagLength);
	}

	void reinit(byte[] key, byte[] iv, byte[] aad, int tagLength) throws CryptoException {
		try {
			aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not initialize AES: " + e.getMessage());
		}
		this.iv = iv.clone();
		this.aad = aad == null ? new byte[0] : aad.clone();
		this.tagLength = tagLength;
		this.j0 = null;
	}

	// Whether the IV was generated here rather than given
	void setIvGenerated(boolean ivGenerated) {
		this.ivGenerated = ivGenerated;
	}

	// Uses only the first ivLength bytes of the IV (0: all of it)
	void setIvLength(int ivLength) {
		this.ivLength = ivLength;
	}

	byte[] getTag() {
		return tag;
	}

	void setTag(byte[] tag) {
		this.tag = tag;
	}

	byte[] encryptBlock(byte[] data) throws Exception {
		return crypt(data, 0, data.length);
	}

	byte[] decryptBlock(byte[] data) throws Exception {
		return crypt(data, 0, data.length);
	}

	byte[] doFinal(byte[] input, int offset, int length) throws Exception {
		byte[] output = crypt(input, offset, length);
		if (hashed > 0) {
			Arrays.fill(hashBlock, hashed, 16, (byte) 0);
			mix(hashBlock);
			hashed = 0;
		}
		mixLengths(aad.length, dataLength);

		byte[] full = aes.doFinal(j0);
		byte[] state = ByteBuffer.allocate(16).putLong(x0).putLong(x1).array();
		for (int i = 0; i < 16; i++)
			full[i] ^= state[i];

		if (encrypting)
			tag = Arrays.copyOf(full, tagLength / 8);
		else if (tag == null || tag.length == 0 || tag.length > 16 || tag.length != tagLength / 8
				|| !MessageDigest.isEqual(tag, Arrays.copyOf(full, tag.length)))
			throw new CryptoException("Authentication tag does not match.");
		return output;
	}

	private void start() throws GeneralSecurityException {
		ByteBuffer hashKey = ByteBuffer.wrap(aes.doFinal(new byte[16]));
		h0 = hashKey.getLong();
		h1 = hashKey.getLong();
		x0 = x1 = 0;

		byte[] nonce = ivLength > 0 && ivLength < iv.length ? Arrays.copyOf(iv, ivLength) : iv;
		if (nonce.length == 12) {
			j0 = Arrays.copyOf(nonce, 16);
			j0[15] = 1;
		} else {
			mixPadded(nonce);
			mixLengths(0, nonce.length);
			j0 = ByteBuffer.allocate(16).putLong(x0).putLong(x1).array();
			x0 = x1 = 0;
		}
		mixPadded(aad);

		counter = j0.clone();
		used = 16;
		hashed = 0;
		dataLength = 0;
	}

	private byte[] crypt(byte[] input, int offset, int length) throws GeneralSecurityException {
		if (j0 == null)
			start();

		byte[] output = new byte[length];
		for (int i = 0; i < length; i++) {
			if (used == 16) {
				for (int k = 15; k >= 12 && ++counter[k] == 0; k--)
					;
				keystream = aes.doFinal(counter);
				used = 0;
			}
			output[i] = (byte) (input[offset + i] ^ keystream[used++]);

			hashBlock[hashed++] = encrypting ? output[i] : input[offset + i];
			if (hashed == 16) {
				mix(hashBlock);
				hashed = 0;
			}
		}
		dataLength += length;
		return output;
	}

	private void mixPadded(byte[] data) {
		for (int i = 0; i < data.length; i += 16)
			mix(Arrays.copyOfRange(data, i, i + 16));
	}

	private void mixLengths(long first, long second) {
		mix(ByteBuffer.allocate(16).putLong(first * 8).putLong(second * 8).array());
	}

	// x = (x ^ block) * H in GF(2^128)
	private void mix(byte[] block) {
		ByteBuffer bytes = ByteBuffer.wrap(block);
		long a0 = x0 ^ bytes.getLong(), a1 = x1 ^ bytes.getLong();
		long z0 = 0, z1 = 0, v0 = h0, v1 = h1;
		for (int i = 0; i < 128; i++) {
			long bit = i < 64 ? a0 >>> (63 - i) : a1 >>> (127 - i);
			if ((bit & 1) != 0) {
				z0 ^= v0;
				z1 ^= v1;
			}
			boolean low = (v1 & 1) != 0;
			v1 = (v1 >>> 1) | (v0 << 63);
			v0 >>>= 1;
			if (low)
				v0 ^= 0xE100000000000000L;
		}
		x0 = z0;
		x1 = z1;
	}
}
