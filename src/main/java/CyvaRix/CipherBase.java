/*
 * Holds a key size and checks each new size against the allowed ranges before storing it.
 */
package CyvaRix;

public abstract class CipherBase {
   protected int keySize;
   protected KeySizeRange[] keySizes;

   public void setKeySize(int keySize) throws CryptoException {
      if (!CryptoUtil.isValidSize(this.keySizes, keySize)) {
         CryptoUtil.rejectSize(this.keySizes);
      }

      this.keySize = keySize;
   }
}
