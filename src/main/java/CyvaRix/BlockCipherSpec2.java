/*
 * Describes a cipher with 64-bit blocks and a 64-bit IV. It builds its decrypting and encrypting
 * streams from a key and IV, using the stored mode, padding and feedback size.
 */
package CyvaRix;

public class BlockCipherSpec2 extends SymmetricCipherSpec {
   public BlockCipherSpec2() {
      // The key range runs from 112, or from 40 when allowWeakKeyLengths is set, up to 128, with a
      // third value of 8. The block size is fixed at 64.
      this.keySizes = new KeySizeRange[]{new KeySizeRange(CryptoConfiguration.allowWeakKeyLengths ? 40 : 112, 128, 8)};
      this.blockSizes = new KeySizeRange[]{new KeySizeRange(64, 64, 0)};
      this.ivSize = 64;
      this.feedbackSize = 64;
      this.keySize = 128;
      this.mode = 1;
      this.padding = 1;
   }

   @Override
   public CipherEngine createDecryptor(byte[] key, byte[] iv) throws CryptoException {
      return new KeyedCipherStream(key, iv, this.mode, this.padding, this.feedbackSize);
   }

   @Override
   public CipherEngine createEncryptor(byte[] key, byte[] iv) throws CryptoException {
      return new BlockCipherStream(key, iv, this.mode, this.padding, this.feedbackSize);
   }

   @Override
   public void generateKey() throws CryptoException {
      // keySize is in bits, so the default 128 gives 16 random bytes, and the 64-bit IV in
      // generateIv gives 8.
      this.setKey(CryptoUtil.randomBytes(this.keySize / 8));
   }

   @Override
   public void generateIv() throws CryptoException {
      this.setIv(CryptoUtil.randomBytes(this.ivSize / 8));
   }

   @Override
   public void setKey(byte[] key) throws CryptoException {
      super.setKey(key);
   }
}
