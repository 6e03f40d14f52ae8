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
  BlockCipherStream( final byte[] keyBytes, final byte[] iv, final int blockSize, final int keySize,
                        final int padding) {
    super( iv, 8, 8, blockSize, keySize, padding );
    this.roundKeys = new int[16];
    this.keyBytes = new byte[16];
    this.rounds = BlockCipherCore.expandKey( keyBytes, roundKeys, this.keyBytes );
    super.ready = true;
    super.finished = true;
  }

  @Override
  protected void processBlock() throws Exception {
    BlockCipherCore.encrypt( super.inputBuffer, roundKeys, keyBytes, rounds);
    return;
  }
}
