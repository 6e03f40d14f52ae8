package CyvaRix;

public abstract class CipherBase {
   protected int keySize;
   protected KeySizeRange[] keySpecs;

   public void setKeySize(int keySize) throws CryptoException {
      if (!CryptoUtil.isValidSize(this.keySpecs, keySize)) {
         CryptoUtil.rejectSize(this.keySpecs);
      }

      this.keySize = keySize;
   }
}
