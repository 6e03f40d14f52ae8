package CyvaRix;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESEngine;

// DES (FIPS 46-3) on Bouncy Castle's key schedule and rounds: 32 subkey words from 8 key bytes
final class CipherCore extends DESEngine {
	private static final CipherCore core = new CipherCore();

	static void expandKey(byte[] key, int offset, int[] subkeys) {
		int[] working = core.generateWorkingKey(true, Arrays.copyOfRange(key, offset, offset + 8));
		System.arraycopy(working, 0, subkeys, 0, subkeys.length);
	}

	static void transform(byte[] block, int[] subkeys) {
		core.desFunc(subkeys, block, 0, block, 0);
	}
}
