/*
 * Authenticated block-cipher engine with 128-bit blocks that advertises its key, block and tag
 * size ranges and builds tagged encryptors and decryptors, each backed by its own GcmCore. The
 * one-shot encrypt and decrypt methods create one such cipher, run doFinal over the whole input
 * and pair the output with the cipher's tag. The AAD length, the IV-generated flag and the IV
 * length are passed to each cipher when it is created, so their setters must be called before
 * createEncryptor or createDecryptor.
 */
package CyvaRix;

import java.util.Arrays;

/**
 * Authenticated cipher engine that creates tag based encryptors and decryptors.
 */
public class AesGcmEngine extends TagLengthCipher {

    private long aadLength = 0;
    private boolean ivGenerated = false;
    private int ivLength = 0;

    /**
     * Constructs the cipher engine
     * @throws CryptoException on error
     */
    public AesGcmEngine() throws CryptoException {
        // Key size ranges allow 128 bits normally and 256 bits as the extended size, while the
        // default keySize is 256, so generateKey produces 32 bytes.
        keySizeSpecs = new KeySizeRange[] {
            new KeySizeRange( 128, 128, 0 )
        };
        extendedKeySizeSpecs = new KeySizeRange[] {
            new KeySizeRange( 256, 256, 0 )
        };

        blockSizeSpecs = new KeySizeRange[] {
            new KeySizeRange( 128, 128, 64 )
        };

        keySize = 256;
        blockSize = 128;
        outputBlockSize = 128;
        ivGenerated = false;
        // Tags may be 96 to 128 bits long. The default of 128 is used by both cipher classes and
        // by decrypt to split its input.
        tagLengthRanges = new KeySizeRange[] { new KeySizeRange( 96, 128, 8 ) };
        setTagLength(128);
    }

    /**
     * Generates key byte array used by this cipher
     * @throws CryptoException on error
     */
    @Override
    public void generateKey() throws CryptoException {
        setKey( CryptoUtil
            .randomBytes( keySize / 8 ) );
    }

    /**
     * Generates the initialization vector used by this cipher
     * @throws CryptoException on error
     */
    @Override
    public void generateIv() throws CryptoException {
        // The IV is always 12 random bytes, regardless of the ivLength field.
        byte[] iv = CryptoUtil
            .randomBytes( 12 );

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
    public TaggedCipher createEncryptor(byte[] key, byte[] initVector, byte[] aad) throws CryptoException {
      return new GcmEncryptor(key, initVector, aad, this.getTagLength(), aadLength, ivGenerated, ivLength);
    }

    @Override
    public TaggedCipher createDecryptor(byte[] key, byte[] initVector, byte[] aad, byte[] tag) throws CryptoException {
      return new GcmDecryptor(key, initVector, aad, tag, aadLength, ivGenerated, ivLength);
    }

    // One shot: the ciphertext of the plaintext and its tag
    @Override
    public EncryptionResult encrypt(byte[] plaintext, byte[] key, byte[] iv) throws CryptoException {
      // Uses whatever associatedData the base class holds at call time rather than a parameter;
      // the tag is read from the encryptor after doFinal.
      return run(createEncryptor(key, iv, associatedData), plaintext);
    }

    // One shot the other way: the plaintext of data that ends with its tag
    @Override
    public EncryptionResult decrypt(byte[] data, byte[] key, byte[] iv, byte[] aad) throws CryptoException {
      // The trailing getTagLength()/8 bytes are taken as the tag and the rest as ciphertext: with
      // a 128-bit tag and 40 bytes of data, bytes 0 to 23 are decrypted and bytes 24 to 39 become
      // the tag. Data shorter than the tag throws from the array copies.
      int length = data.length - getTagLength() / 8;
      return run(createDecryptor(key, iv, aad, Arrays.copyOfRange(data, length, data.length)), Arrays.copyOf(data, length));
    }

    /**
     * A CryptoException passes through unchanged; any other failure is rethrown as a new
     * CryptoException carrying only its message, without the original as cause.
     */
    private static EncryptionResult run(TaggedCipher cipher, byte[] input) throws CryptoException {
      try {
        return new EncryptionResult(cipher.doFinal(input, 0, input.length), cipher.getTag());
      } catch (CryptoException e) {
        throw e;
      } catch (Exception e) {
        throw new CryptoException(e.getMessage());
      }
    }

    class GcmEncryptor extends AbstractCipherMode implements TaggedCipher {

      private GcmCore gcm = new GcmCore();

      GcmEncryptor( final byte[] keyBytes, final byte[] iv, final byte[] aad, final int tagLength, long aadLength, boolean ivGenerated, int ivLength)
          throws CryptoException {
          // The mode is marked ready, finished and streaming at once. Encryptors pass a null tag
          // and true as the last init argument, while decryptors pass the expected tag and false.
          super( iv, 16, 16, 1, 1, 16 );
          ready = true;
          finished = true;
          this.streaming = true;
          this.gcm.init(keyBytes, iv, aad, null, tagLength, aadLength, true);
          this.gcm.setIvGenerated(ivGenerated);
          this.gcm.setIvLength(ivLength);
      }


        @Override
        protected void processBlock() throws Exception {
            // Each block is replaced by GcmCore's output, so the buffer holds ciphertext after
            // processing.
            inputBuffer = gcm.encryptBlock(inputBuffer);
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
            // An encryptor produces its own tag, so setting one is rejected with ServiceException.
            throw new ServiceException("Encrypt cannot set tag.");
        }
    }

    class GcmDecryptor extends StreamingCipherMode implements TaggedCipher {

      private GcmCore gcm = new GcmCore();

      GcmDecryptor( final byte[] keyBytes, final byte[] iv, final byte[] aad, final byte[] tag, long aadLength, boolean ivGenerated, int ivLength)
      throws CryptoException {
        super( iv, 16, 16, 1, 1, 16 );
        ready = true;
        finished = true;
        this.streaming = true;
        // Unlike the encryptor, the tag length here is read from the enclosing engine at
        // construction instead of being passed in.
        this.gcm.init(keyBytes, iv, aad, tag, AesGcmEngine.this.getTagLength(), aadLength, false);
        this.gcm.setIvGenerated(ivGenerated);
        this.gcm.setIvLength(ivLength);
      }

    @Override
    public void reinit(byte[] keyBytes, byte[] initVector, byte[] aad,
        int tagLength) throws CryptoException {
        this.gcm.reinit(keyBytes, initVector, aad, tagLength);
    }


    @Override
    protected void processBlock() throws Exception {
        inputBuffer = this.gcm.decryptBlock(inputBuffer);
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
        // Lets the expected tag be handed to GcmCore after construction.
        gcm.setTag(tag);
    }
  }

}
