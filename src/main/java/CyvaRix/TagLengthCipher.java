/*
 * Base for authenticated ciphers that store a nonce, associated data and a tag length. It routes
 * one-shot and update calls to the subclass's encrypt and decrypt. The nonce and associated data
 * start as empty arrays.
 */
package CyvaRix;

public abstract class TagLengthCipher extends AeadCipherBase
{
  protected byte[] associatedData = new byte[0];

  private byte[] nonce = new byte[0];

  private int tagLength;

  protected KeySizeRange[] tagLengthRanges = null;

  public void setIv(byte[] nonce)
  {
    // Cloned so later changes to the caller's array do not change the stored nonce.
    this.nonce = nonce.clone();
  }

  public int getTagLength()
  {
    return tagLength;
  }

  public void setTagLength(int tagLength)
    throws CryptoException
  {
    // Zero is accepted without a check; any other length must appear in tagLengthRanges, which
    // subclasses fill.
    if (tagLength != 0 && !isValidTagLength(tagLength))
    {
      throw new CryptoException("Tag length is not valid.");
    }
    this.tagLength = tagLength;
  }

  @Override
  public void setKey(byte[] key)
  {
    this.key = key.clone();
  }


  public abstract EncryptionResult encrypt(byte[] plaintext, byte[] key, byte[] iv)
    throws CryptoException;

  public abstract EncryptionResult decrypt(byte[] data, byte[] key, byte[] iv, byte[] aad)
    throws CryptoException;

  @Override
  public CipherOutput doFinal()
    throws CryptoException
  {
    // Only the encrypt path sets up input when it is missing; doFinalDecrypt uses input as it is.
    if (input == null)
    {
      initInput();
    }
    return encryptPlain(input, key, nonce);
  }

  @Override
  public CipherOutput doFinalDecrypt()
    throws CryptoException
  {
    return decryptPlain(input, key, nonce);
  }


  @Override
  public CipherOutput encryptUpdate(byte[] u, byte[] key)
    throws CryptoException
  {
    return encrypt(u, key, nonce);
  }

  @Override
  public CipherOutput decryptUpdate(byte[] u, byte[] key)
    throws CryptoException
  {
    // Decryption passes the stored associated data, while the encrypt calls pass none.
    return decrypt(u, key, nonce, associatedData);
  }


  public EncryptionResult encryptPlain(byte[] plaintext, byte[] key, byte[] iv)
    throws CryptoException
  {
    return encrypt(plaintext, key, iv);
  }

  public EncryptionResult decryptPlain(byte[] data, byte[] key, byte[] iv)
    throws CryptoException
  {
    return decrypt(data, key, iv, associatedData);
  }

  private boolean isValidTagLength(int length)
  {
    for (int i = 0; i < tagLengthRanges.length; i++)
    {
      KeySizeRange range = tagLengthRanges[i];
      // Steps through each range from min to max by step. Min 12, max 16 and step 2 accept 12, 14
      // and 16, while 13 is rejected.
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
