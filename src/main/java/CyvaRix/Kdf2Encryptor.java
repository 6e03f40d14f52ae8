package CyvaRix;

/**
 * Encrypts a string using KDF2.
 */

public class Kdf2Encryptor implements EngineCallback {

  private CryptoEngine engine = null;

  private EngineListener listener = null;

  /**
   * Constructs a new instance.
   */
  public Kdf2Encryptor() {
    this(null);
  }


  /**
   * Constructs a new instance that forwards engine callbacks to a listener.
   * 
   * @param l Event listener.
   */
  public Kdf2Encryptor(EngineListener l) {
    this(l, null);
  }


  /**
   * Constructs a new instance that forwards engine callbacks to a listener.
   * 
   * @param l Event listener.
   * @param db Owner object; this instance is used when null
   */
  public Kdf2Encryptor(EngineListener l, Object db) {
    listener = l;
    try {
      if(db == null) {
        db = this;
      }
      engine = new CryptoEngine(this, db);

      engine.initializing = true;
      engine.setOverwrite(false);
      engine.setUsage(1);
      engine.setAlgorithm(0);
      engine.setInputFormat(2);
      engine.setUseHex(false);
      engine.setKey(new byte[0]);
      engine.setIv(new byte[0]);
      engine.setHashAlgorithm(2);
      engine.setKeyText("");
      engine.setSalt(new byte[0]);
      engine.setAuthData(new byte[0]);
      engine.setKeyDerivation("KDF2");
      engine.setOutputFormat(2);
      engine.setIvText("");
      engine.setUseSalt(false);
      engine.setUsePadding(false);
    } catch (ServiceException e) {
      // setup errors are ignored
    }

    engine.initializing = false;
  }


  /**
   * Encrypts a string.
   * 
   * @param value String
   * @return Encrypted string
   */
  public String encryptString(String value) {
    try{
      return engine.encrypt(value);
    } catch (ServiceException e2) {
      throw new UncheckedServiceException(e2);
    }
  }


  /**
   * {@inheritDoc}
   * 
   * @see EngineCallback#onError(int, java.lang.String)
   */
  @Override
  public void onError(int a00, String a01) {
    if(listener != null) {
      listener.onError(a00, a01);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see EngineCallback#onProgress(long, int)
   */
  @Override
  public void onProgress(long a00, int a01) {
    if(listener != null) {
      listener.onProgress(a00, a01);
    }
  }
}
