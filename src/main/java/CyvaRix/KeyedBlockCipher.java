package CyvaRix;

/**
 * The specific class to provide block ciphers.
 *
 */
class KeyedBlockCipher extends AbstractCipherMode {

  private int[] subkeys;

  KeyedBlockCipher(byte[] data, byte[] iv, int suite, int blockLength, int streamLength) {
    super(iv, 8, 8, suite, blockLength, streamLength);

    subkeys = new int[32];

    // Derive the subkeys from the key data.
    CipherCore.expandKey(data, 0, subkeys);

    finished = true;
    ready = true;
  }

  /**
   * @throws Exception
   */
  @Override
  protected void processBlock() throws Exception {
    CipherCore.transform(inputBuffer, subkeys);
  }
}
