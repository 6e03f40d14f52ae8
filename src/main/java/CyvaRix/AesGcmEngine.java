package CyvaRix;

/**
 * Authenticated cipher engine that creates tag based encryptors and decryptors.
 */
public class AesGcmEngine extends TagLengthCipher {

    private long aadLength = 0;
    private boolean ivGenerated = false;
    private int ivLength = 0;

    /**
     * Constructs the cipher engine
     * @throws CipherException on error
     */
    public AesGcmEngine() throws CipherException {
        keySizeSpecs = new KeySizeSpec[] {
            new KeySizeSpec( 128, 128, 0 )
        };
        extendedKeySizeSpecs = new KeySizeSpec[] {
            new KeySizeSpec( 256, 256, 0 )
        };

        blockSizeSpecs = new KeySizeSpec[] {
            new KeySizeSpec( 128, 128, 64 )
        };

        keySize = 256;
        blockSize = 128;
        outputBlockSize = 128;
        ivGenerated = false;
        setTagLength(128);
    }

    /**
     * Generates key byte array used by this cipher
     * @throws CipherException on error
     */
    @Override
    public void generateKey() throws CipherException {
        setKey( RandomBytes
            .generate( keySize / 8 ) );
    }

    /**
     * Generates the initialization vector used by this cipher
     * @throws CipherException on error
     */
    @Override
    public void generateIv() throws CipherException {
        byte[] iv = RandomBytes
            .generate( 12 );

        setIv(iv);
    }

    /**
     * Sets the length of the initialization vector.
     * @param ivLength length of the initialization vector
     */
    public void setIvLength(int ivLength) {
        this.ivLength = ivLength;
    }

    public void setAadLength(long length) {
      this.aadLength = length;
    }

    public void setIvGenerated(boolean ivGenerated) {
      this.ivGenerated = ivGenerated;
    }

    @Override
    public TaggedCipher encrypt(byte[] key, byte[] initVector, byte[] name) throws CipherException {
      return new GcmDecryptor(key, initVector, name, this.getTagLength(), aadLength, ivGenerated, ivLength);
    }

    @Override
    public TaggedCipher encryptWithAad(byte[] key, byte[] initVector, byte[] aad, byte[] tag) throws CipherException {
      return new GcmEncryptor(key, initVector, aad, tag, aadLength, ivGenerated, ivLength);
    }

    class GcmDecryptor extends AbstractCipherMode implements TaggedCipher {

      private GcmCore gcm = new GcmCore();

      GcmDecryptor( final byte[] keyBytes, final byte[] iv, final byte[] name, final int tagLength, long aadLength, boolean ivGenerated, int ivLength)
          throws CipherException {
          super( iv, 16, 16, 1, 1, 16 );
          keyInitialized = true;
          ivInitialized = true;
          this.streaming = true;
          this.gcm.init(keyBytes, iv, name, null, tagLength, aadLength, true);
          this.gcm.setIvGenerated(ivGenerated);
          this.gcm.setIvLength(ivLength);
      }


        @Override
        protected void processBlock() throws Exception {
            workBlock = gcm.encryptBlock(workBlock);
        }

        @Override
        public byte[] doFinal(byte[] inBuffer, int inOffset, int inLength) throws Exception {
            return gcm.doFinal(inBuffer, inOffset, inLength);
        }

        @Override
        public byte[] getTag() {
            return gcm.getTag();
        }

        @Override
        public void setTag(byte[] tag) {
            throw new ServiceException("Encrypt cannot set tag.");
        }
    }

    class GcmEncryptor extends StreamingCipherMode implements TaggedCipher {

      private GcmCore gcm = new GcmCore();

      GcmEncryptor( final byte[] keyBytes, final byte[] iv, final byte[] name, final byte[] tag, long aadLength, boolean ivGenerated, int ivLength)
      throws CipherException {
        super( iv, 16, 16, 1, 1, 16 );
        keyInitialized = true;
        ivInitialized = true;
        this.streaming = true;
        this.gcm.init(keyBytes, iv, name, tag, 16, aadLength, false);
        this.gcm.setIvGenerated(ivGenerated);
        this.gcm.setIvLength(ivLength);
      }

    @Override
    public void reinit(byte[] keyBytes, byte[] initVector, byte[] name,
        int tagLength) throws CipherException {
        this.gcm.reinit(keyBytes, initVector, name, tagLength);
    }


    @Override
    protected void processBlock() throws Exception {
        workBlock = this.gcm.decryptBlock(workBlock);
    }

    @Override
    public byte[] doFinal(byte[] inBuffer, int inOffset, int inLength) throws Exception {
        return this.gcm.doFinal(inBuffer, inOffset, inLength);
    }

    @Override
    public byte[] getTag() {
        return gcm.getTag();
    }

    @Override
    public void setTag(byte[] tag) {
        gcm.setTag(tag);
    }
  }

}
