package CyvaRix;

public class BlockCipherSpec
    extends SymmetricCipherSpec
{
    public BlockCipherSpec()
    {
        // Key lengths run from the floor to 448 bits in 1-bit steps. The floor drops from 112 to
        // 32 only when CryptoConfiguration.allowWeakKeyLengths is set.
        this.keySizes = new KeySizeRange[] { new KeySizeRange(CryptoConfiguration.allowWeakKeyLengths ? 32 : 112, 448, 1) };
        this.blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };

        this.ivSize = 64;
        this.feedbackSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public CipherEngine createDecryptor(byte[] key, byte[] iv)
        throws CryptoException
    {
        return new BlowfishCipher(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public CipherEngine createEncryptor(byte[] key, byte[] iv)
        throws CryptoException
    {
        return new CipherStreamWrapper(key, iv, mode, padding, feedbackSize);
    }

    @Override
    public void generateKey()
        throws CryptoException
    {
        // keySize and ivSize are held in bits, so the default 128-bit key becomes 16 random bytes
        // and the 64-bit IV becomes 8.
        setKey(CryptoUtil.randomBytes(keySize / 8));
    }

    @Override
    public void generateIv()
        throws CryptoException
    {
        setIv(CryptoUtil.randomBytes(ivSize / 8));
    }

    @Override
    public void setKey(byte[] key)
        throws CryptoException
    {
        super.setKey(key);
    }

}
