package CyvaRix;

public class BlockCipherSpec
    extends CipherSpec
{
    public BlockCipherSpec()
    {
        this.keySizes = new SizeRange[] { new SizeRange(CryptoConfiguration.allowWeakKeyLengths ? 32 : 112, 448, 1) };
        this.blockSizes = new SizeRange[] { new SizeRange(64, 64, 0) };

        this.ivBits = 64;
        this.blockBits = 64;
        this.keyBits = 128;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public CipherProcessor newDecoder(byte[] keyMaterial, byte[] cipherSalt)
        throws CryptoException
    {
        return new BlowfishCipher(keyMaterial, cipherSalt, mode, padding, blockBits);
    }

    @Override
    public CipherProcessor newEncoder(byte[] keyMaterial, byte[] cipherSalt)
        throws CryptoException
    {
        return new CipherStreamWrapper(keyMaterial, cipherSalt, mode, padding, blockBits);
    }

    @Override
    public void generateKey()
        throws CryptoException
    {
        setKey(RandomBytes.next(keyBits / 8));
    }

    @Override
    public void generateIv()
        throws CryptoException
    {
        setIv(RandomBytes.next(ivBits / 8));
    }

    @Override
    public void setKey(byte[] key)
        throws CryptoException
    {
        super.setKey(key);
    }

}
