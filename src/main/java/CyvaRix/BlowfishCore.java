package CyvaRix;

import java.math.BigInteger;

// Blowfish (Schneier, 1993): 16 rounds over a P-array of 18 words and four S-boxes of 256 words,
// which start as the fractional hex digits of pi and are then mixed with the key
final class BlowfishCore {
	private static final int[] PI_WORDS = piWords(18 + 4 * 256);

	private BlowfishCore() {
	}

	private static int[] piWords(int count) {
		int bits = count * 32 + 64;
		BigInteger one = BigInteger.ONE.shiftLeft(bits);
		BigInteger pi = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
		BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
		int[] words = new int[count];
		for (int i = 0; i < count; i++)
			words[i] = fraction.shiftRight((count - 1 - i) * 32).intValue();
		return words;
	}

	// arctan(1/x) in fixed point (Machin's formula)
	private static BigInteger arctan(int x, BigInteger one) {
		BigInteger square = BigInteger.valueOf((long) x * x);
		BigInteger power = one.divide(BigInteger.valueOf(x));
		BigInteger sum = power;
		for (int k = 1; power.signum() != 0; k++) {
			power = power.divide(square);
			BigInteger term = power.divide(BigInteger.valueOf(2L * k + 1));
			sum = (k & 1) != 0 ? sum.subtract(term) : sum.add(term);
		}
		return sum;
	}

	static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		int[][] boxes = { p, s0, s1, s2, s3 };
		int start = 0;
		for (int[] box : boxes) {
			System.arraycopy(PI_WORDS, start, box, 0, box.length);
			start += box.length;
		}

		for (int i = 0, k = 0; i < 18; i++) {
			int word = 0;
			for (int j = 0; j < 4; j++, k = (k + 1) % key.length)
				word = (word << 8) | (key[k] & 0xFF);
			p[i] ^= word;
		}

		long block = 0;
		for (int[] box : boxes)
			for (int i = 0; i < box.length; i += 2) {
				block = crypt(block, p, s0, s1, s2, s3, false);
				box[i] = (int) (block >>> 32);
				box[i + 1] = (int) block;
			}
	}

	static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		store(block, crypt(load(block), p, s0, s1, s2, s3, false));
	}

	static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		store(block, crypt(load(block), p, s0, s1, s2, s3, true));
	}

	private static long crypt(long block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3, boolean inverse) {
		int left = (int) (block >>> 32);
		int right = (int) block;
		for (int i = 0; i < 16; i++) {
			left ^= p[inverse ? 17 - i : i];
			right ^= ((s0[left >>> 24] + s1[(left >>> 16) & 0xFF]) ^ s2[(left >>> 8) & 0xFF]) + s3[left & 0xFF];
			int swap = left;
			left = right;
			right = swap;
		}
		right ^= p[inverse ? 0 : 17];
		left ^= p[inverse ? 1 : 16];
		return ((long) right << 32) | (left & 0xFFFFFFFFL);
	}

	private static long load(byte[] block) {
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | (block[i] & 0xFF);
		return value;
	}

	private static void store(byte[] block, long value) {
		for (int i = 7; i >= 0; i--, value >>>= 8)
			block[i] = (byte) value;
	}
}
