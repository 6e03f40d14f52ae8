package CyvaRix;

/**
 * Controls if the cipher is an AES class.
 */
class AesCipherSelector extends BaseComponent {

  /**
   * Optional cipher parameters.
   */
  protected CipherParams cipherParams = new CipherParams();

  /**
   * Constructs a new instance.
   * 
   * @param n First argument passed to the base class
   * @param d Second argument passed to the base class
   */
  public AesCipherSelector(Object n, Object d) {
    super(n, d);
  }


  /**
   * @return If the aes-cipher is selected.
   */
  protected boolean usesAesCipher() {
    return sameText(cipherParams.getCipher(), "AES128") ||
        sameText(cipherParams.getCipher(), "AES192") ||
        sameText(cipherParams.getCipher(), "AES256") ||
        usesAesGcm();
  }


  /**
   * @return If the AES GCM cipher is selected.
   */
  protected boolean usesAesGcm() {
    return sameText(cipherParams.getCipher(), "AES128GCM") ||
        sameText(cipherParams.getCipher(), "AES192GCM") ||
        sameText(cipherParams.getCipher(), "AES256GCM");
  }
}
