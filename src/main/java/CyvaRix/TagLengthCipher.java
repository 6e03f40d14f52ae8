package CyvaRix;

public abstract class TagLengthCipher extends AeadCipherBase
{
  protected byte[] associatedData = new byte[0];

  private byte[] nonce = new byte[0];

  private int tagLength;

  protected TagLengthRange[] tagLengthRanges = null;

  public void setNonce(byte[] nonce)
  {
    this.nonce = nonce.clone();
  }

  public int getTagLength()
  {
    return tagLength;
  }

  public void setTagLength(int tagLength)
    throws CipherException
  {
    if (tagLength != 0 && !isValidTagLength(tagLength))
    {
      throw new CipherException("Tag length is not valid.");
    }
    this.tagLength = tagLength;
  }

  @Override
  public void setKey(byte[] key)
  {
    this.key = key.clone();
  }


  public abstract EncryptionResult encrypt(byte[] plaintext, byte[] key, byte[] iv)
    throws CipherException;

  public abstract EncryptionResult encryptWithAad(byte[] plaintext, byte[] key, byte[] iv, byte[] aad)
    throws CipherException;

  @Override
  public CipherOutput doFinal()
    throws CipherException
  {
    if (input == null)
    {
      initInput();
    }
    return encryptPlain(input, key, nonce);
  }

  @Override
  public CipherOutput doFinalDecrypt()
    throws CipherException
  {
    return encryptWithAadPlain(input, key, nonce);
  }


  @Override
  public CipherOutput encryptUpdate(byte[] u, byte[] key)
    throws CipherException
  {
    return encrypt(u, key, nonce);
  }

  @Override
  public CipherOutput encryptUpdateWithAad(byte[] u, byte[] key)
    throws CipherException
  {
    return encryptWithAad(u, key, nonce, associatedData);
  }


  public EncryptionResult encryptPlain(byte[] plaintext, byte[] key, byte[] iv)
    throws CipherException
  {
    return encrypt(plaintext, key, iv);
  }

  public EncryptionResult encryptWithAadPlain(byte[] plaintext, byte[] key, byte[] iv)
    throws CipherException
  {
    return encryptWithAad(plaintext, key, iv, associatedData);
  }

  private boolean isValidTagLength(int length)
  {
    for (int i = 0; i < tagLengthRanges.length; i++)
    {
      TagLengthRange range = tagLengthRanges[i];
      for (int j = range.getMin(); j <= range.getMax(); j += range.getStep())
      {
        if (j == length)
        {
          return true;
        }
      }
    }
    return false;
  }

}
