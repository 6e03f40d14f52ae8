package CyvaRix;

/**
 * The specific class to provide block ciphers.
 *
 */
class KeyedBlockCipher extends AbstractCipherMode {

  private int[] subkeys;

  KeyedBlockCipher(byte[] key, byte[] iv, int mode, int padding, int wordSize) {
    super(iv, 8, 8, mode, padding, wordSize);

    // Block size is 8 bytes as passed to super. The 32-word subkey schedule is derived once per
    // instance and used for every block.
    subkeys = new int[32];

    // Derive the subkeys from the key data.
    CipherCore.expandKey(key, 0, subkeys);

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
