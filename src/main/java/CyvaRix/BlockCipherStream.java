package CyvaRix;

/**
 * Cipher mode with an 8-byte block that works on an expanded key schedule.
 */
class BlockCipherStream extends AbstractCipherMode {

  /**
   * the expanded key array of the given values.
   */
  private int[] roundKeys;
  private byte[] keyBytes;
  private int rounds;

  /**
   * @param padding the padding type to be used
   */
  BlockCipherStream( final byte[] key, final byte[] iv, final int mode, final int padding,
                        final int wordSize) {
    // Input and output blocks are both 8 bytes.
    super( iv, 8, 8, mode, padding, wordSize );
    this.roundKeys = new int[16];
    this.keyBytes = new byte[16];
    // Fills 16 round keys and 16 key bytes, and returns the round count that every block uses.
    this.rounds = BlockCipherCore.expandKey( key, roundKeys, this.keyBytes );
    super.ready = true;
    super.finished = true;
  }

  @Override
  protected void processBlock() throws Exception {
    BlockCipherCore.encrypt( super.inputBuffer, roundKeys, keyBytes, rounds);
    return;
  }
}
