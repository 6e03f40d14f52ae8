package CyvaRix;

class KeyedCipherStream extends StreamingCipherMode {

	private int[] keySchedule = new int[16];

	private byte[] keyBlock = new byte[16];

	private int rounds = 16;

	/**
	 * Constructs the stream and prepares the key.
	 * @param key    The key bytes.
	 * @param iv     The initialization vector.
	 * @param mode   The processing mode.
	 */
	KeyedCipherStream(byte key[], byte iv[], int mode, int padding, int wordSize) {
		super(iv, 8, 8, mode, padding, wordSize);

		// expandKey fills keySchedule and keyBlock and returns the round count, which replaces the
		// default of 16.
		rounds = BlockCipherCore.expandKey(key, keySchedule, keyBlock);
		ready = true;
		finished = true;
	}

	/**
	 * Processes the current block in the direction given by the mode.
	 */
	@Override
	protected void processBlock() throws Exception {
		// Modes 3, 4 and 6 encrypt; every other mode decrypts.
		if (mode == 4 || mode == 3 || mode == 6)
			BlockCipherCore.encrypt(inputBuffer, keySchedule, keyBlock, rounds);
		else
			BlockCipherCore.decrypt(inputBuffer, keySchedule, keyBlock, rounds);
	}
}
