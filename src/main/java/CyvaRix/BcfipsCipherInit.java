/*
 * Picks a cipher engine for the given symmetric algorithm under the BCFIPS provider, then runs the
 * shared initialization with the key, IV, sizes and mode.
 */
package CyvaRix;

public class BcfipsCipherInit extends CipherInitBase {
  @Override
  public void initSymmetric(String algorithm, byte[] key, byte[] iv, boolean compat, int keySizeBits, int keySizeBytes, String mode) throws CryptoException {
    String algLower = algorithm.toLowerCase();

    // Names are matched after lowercasing, so "AES" and "aes" pick the same engine, which receives
    // the lowercased name; an unknown name throws before init runs.
    if (algLower.equals("aes") || algLower.equals("3des") || algLower.equals("tripledes")) {
      engine = new BlockCipher(algLower, "BCFIPS");
    }
    else if (algLower.equals("aes-gcm") || algLower.equals("aesgcm") || algLower.equals("aes-ccm")) {
      engine = new AeadCipher(algLower, "BCFIPS");
    }
    else {
      throw new CryptoException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
    }

    init(key, iv, compat, keySizeBits, keySizeBytes, mode);
  }
}
