package CyvaRix;

/**
 * Blowfish cipher implementation.
 */
class BlowfishCipher extends StreamingCipherMode {

  /**
   * The P array
   */
  private int[] pArray = new int[18];

  /**
   * The S[0] array
   */
  private int[] sBox0 = new int[256];

  /**
   * The S[1] array
   */
  private int[] sBox1 = new int[256];

  /**
   * The S[2] array
   */
  private int[] sBox2 = new int[256];

  /**
   * The S[3] array
   */
  private int[] sBox3 = new int[256];


  /**
   * Constructs a new instance.
   * 
   * @param key The key
   * @param iv Optional initialization vector
   * @param mode Mode
   * @param padding Padding
   * @param wordSize Word size
   */
  BlowfishCipher( byte[] key, byte[] iv, 
    int mode, int padding, int wordSize ) {
    super(iv, 8, 8, mode, padding, wordSize);
    BlowfishCore.expandKey(key, pArray, sBox0, sBox1, 
      sBox2, sBox3);

    ready = true;

    finished = true;
  }


  /**
   * Encrypts or decrypts a block of data.
   * 
   * @throws Exception Decryption/Encryption error
   */
  @Override
  protected void processBlock() throws Exception {
    if( mode == 4 ||
      mode == 3 || mode == 6 ) {
      BlowfishCore.encryptBlock(inputBuffer, pArray, sBox0, sBox1, 
        sBox2, sBox3);
    }
    else {
      BlowfishCore.decryptBlock(inputBuffer, pArray, sBox0, sBox1, 
        sBox2, sBox3);
    }
  }
}
