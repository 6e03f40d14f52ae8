package CyvaRix;

import org.bouncycastle.crypto.engines.CAST5Engine;

// CAST-128 (RFC 2144) on Bouncy Castle's key schedule and round functions: 16 masking keys and 16
// rotations; keys of 80 bits or less run 12 rounds
final class BlockCipherCore extends CAST5Engine {
	private static final BlockCipherCore core = new BlockCipherCore();

	static synchronized int expandKey(byte[] key, int[] masking, byte[] rotation) {
		core.setKey(key);
		for (int i = 0; i < 16; i++) {
			masking[i] = core._Km[i + 1];
			rotation[i] = (byte) core._Kr[i + 1];
		}
		return key.length <= 10 ? 12 : 16;
	}

	static void encrypt(byte[] block, int[] masking, byte[] rotation, int rounds) {
		crypt(block, masking, rotation, rounds, false);
	}

	static void decrypt(byte[] block, int[] masking, byte[] rotation, int rounds) {
		crypt(block, masking, rotation, rounds, true);
	}

	private static void crypt(byte[] block, int[] masking, byte[] rotation, int rounds, boolean inverse) {
		int left = core.BytesTo32bits(block, 0);
		int right = core.BytesTo32bits(block, 4);
		for (int n = 0; n < rounds; n++) {
			int i = inverse ? rounds - 1 - n : n;
			int f = i % 3 == 0 ? core.F1(right, masking[i], rotation[i])
					: i % 3 == 1 ? core.F2(right, masking[i], rotation[i]) : core.F3(right, masking[i], rotation[i]);
			int swap = right;
			right = left ^ f;
			left = swap;
		}
		core.Bits32ToBytes(right, block, 0);
		core.Bits32ToBytes(left, block, 4);
	}
}
