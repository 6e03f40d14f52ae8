/*
 * Opens a BCFKS key store. load checks the outer structure, verifies an HMAC over the
 * encrypted-data element, decrypts that element with AES-CCM and walks the entries inside it.
 * readEntry sends private-key entries to readPrivateKey, which decrypts each key into PEM text and
 * collects the certificate chain, and sends secret-key entries to readSecretKey. computeMac and
 * decryptPayload both get their keys from deriveKey, which mixes the password saved by load with a
 * usage string, so load must store the password before any helper runs. On success, certificate
 * and privateKey hold the first certificate and the first private key.
 */
package CyvaRix;

import java.util.Vector;

/**
 * Used to read a BCFKS key store (either public key or private key).
 */
class BcfksKeyStoreLoader {
  /**
   * Collects CertificateData objects from every private-key entry, in entry order; only the first
   * one is turned into certificate.
   */
  public Vector certificates = new Vector();
  /**
   * PEM strings of the decrypted private keys, one per private-key entry; load parses only the
   * first into privateKey.
   */
  public Vector privateKeys = new Vector();
  /**
   * Keeps its previous value until a whole store has been read, then is set to the raw input
   * bytes.
   */
  public byte[] encodedStore = CryptoConfiguration.emptyBytes;
  public ColumnDefinition certificate = null;
  public PrivateKeyHolder privateKey = null;
  /**
   * Saved by load and read by deriveKey for every key derivation in the same load call.
   */
  private String password = "";
  private String keyAlgorithm = "";

  public void load(byte[] bcfksStore, String password) throws ServiceException {
    // Null or empty input does nothing: no exception is thrown and all public fields keep their
    // previous values.
    if (bcfksStore == null || bcfksStore.length == 0)
      return;
    
    this.password = password;
    
    Asn1Reader container = new Asn1Reader(bcfksStore);
    container.expand();

    // The outer sequence must hold the encrypted-data element at index 0 and the MAC data at index
    // 1; element 0 must in turn have exactly two children, an algorithm identifier and the
    // ciphertext.
    if (container.count() < 2) {
      throw new ServiceException(447, "No more data.");
    }

    container.get(0).expand();
    
    if (container.get(0).count() != 2) {
      throw new ServiceException(447, "No more data.");
    }
    
    AlgorithmId idBcEncryptedData = new AlgorithmId();
    idBcEncryptedData.decode(container.get(0).get(0).getEncoded());
    
    // Only this one protection identifier is accepted; its parameters go to decryptPayload to
    // supply the salt, the iteration count and the nonce.
    if ( !idBcEncryptedData.algorithm.id.equals("1.2.840.113549.1.5.13")) {
      throw new ServiceException("BCFKS KeyStore cannot recognize protection algorithm.");
    }
    
    container.get(0).get(1).expand();
    byte[] encryptedContent = container.get(0).get(1).getBytes();
    
    container.get(1).expand();
        
    // MacData
    if (container.get(1).count() != 3) {
      // MAC data has three parts: the MAC algorithm, the key-derivation parameters for the MAC
      // key, and the expected MAC value.
      throw new ServiceException(447, "No more data.");
    }
    
    AlgorithmId macAlgId = new AlgorithmId();
    macAlgId.decode(container.get(1).get(0).getEncoded());
    String macOid = macAlgId.algorithm.id;
    
    AlgorithmId idBcFkpsData = new AlgorithmId();
    idBcFkpsData.decode(container.get(1).get(1).getEncoded());
    container.get(1).get(2).expand();
    byte[] integrityData = container.get(1).get(2).getBytes();
    
    // Calculate and verify the HMAC value
    byte[] hmac = computeMac(container.get(0).rawBytes, macOid, idBcFkpsData);
    
    // The MAC covers the raw bytes of the whole encrypted-data element and is checked before
    // anything is decrypted. The MAC key is derived from the password, so a wrong password fails
    // here rather than during decryption.
    if ( !Strings.arraysEqual(integrityData, hmac)) {
      throw new ServiceException("BCFKS KeyStore corrupted: MAC calculation failed.");
    }
    
    // Decrypt the content
    byte[] decrypted = decryptPayload(encryptedContent, "STORE_ENCRYPTION", idBcEncryptedData.parameters);
    
    // decryptPayload turns any exception from the cipher into null.
    if (decrypted == null) {
      throw new ServiceException("Decrypted failed.");
    }
    
    Asn1Reader store = new Asn1Reader(decrypted);
    store.expand();
    
    store.get(0).getInt();
    Strings.decodeDate(store.get(2).getBytes());
    Strings.decodeDate(store.get(3).getBytes());
    
    // Element 4 of the decrypted store is the sequence of entries; each entry is expanded before
    // readEntry indexes into its children.
    store.get(4).expand();
    
    // Read each entry
    for (int i = 0; i < store.get(4).count(); i++) {
      store.get(4).get(i).expand();
      readEntry(store.get(4).get(i));
    }
    
    // Set only after every entry has been read, so a failure partway through leaves the previous
    // store bytes in place.
    encodedStore = bcfksStore;
    
    // Use the first certificate only
    if (certificates.size() == 0) {
      certificate = null;
    }
    else {
      // Only the first certificate collected is wrapped; any later ones stay in certificates.
      certificate = new ColumnDefinition((CertificateData)certificates.get(0));
    }
    
    if (certificate == null) {
      throw new ServiceException("error");
    }

    privateKey = new PrivateKeyHolder();
    // The first PEM string in privateKeys is parsed into the new holder.
    KeyLoader.loadPrivateKey(privateKey, (String)privateKeys.get(0));
  }
  
  private void readEntry(Asn1Reader store) throws ServiceException {
    // Entry children are the type, the alias, two dates, the payload and an optional sixth
    // element; the type number alone decides how the payload is read.
    int type = store.get(0).getInt();
    String alias = Strings.decodeString(store.get(1).getBytes());
    Strings.decodeDate(store.get(2).getBytes());
    Strings.decodeDate(store.get(3).getBytes());
    byte[] payload = store.get(4).getBytes();
    String storeType = "";
    
    if (store.count() == 6)
      storeType = Strings.decodeString(store.get(5).getBytes());
    
    // Types 1 and 3 carry a sequence whose first element is the encrypted key and whose second is
    // the certificate chain; each certificate in the chain is appended to certificates.
    if (type == 1 || type == 3) {
      Asn1Reader store2 = new Asn1Reader(payload);
      store2.expand();
      
      // read keys
      store2.get(0).expand();
      readPrivateKey(store2.get(0));
      
      // read certificates
      store2.get(1).expand();
      
      for (int i = 0; i < store2.get(1).count(); i++) {
        CertificateData cert = new CertificateData();
        cert.decode(store2.get(1).get(i).getEncoded());
        certificates.add(cert);
      }
    }
    else if (type == 2 ||type == 4) {
      // Types 2 and 4 hold a secret key; any other type aborts the whole load.
      Asn1Reader store2 = new Asn1Reader(payload);
      store2.expand();
      
      readSecretKey(store2);
    }
    else {
      throw new ServiceException("BCFKS KeyStore unable to recover secret key: type not recognized");
    }
  }

  private void readSecretKey(Asn1Reader store) throws ServiceException {
    AlgorithmId idBcEncryptedData = new AlgorithmId();
    idBcEncryptedData.decode(store.get(0).getEncoded());
    
    if ( !idBcEncryptedData.algorithm.id.equals("1.2.840.113549.1.5.13")) {
      throw new ServiceException("BCFKS KeyStore cannot recognize protection algorithm.");
    }
    
    // Each purpose passes its own usage string, so the secret-key, private-key, store and MAC keys
    // all differ even with one password and one salt.
    byte[] data = decryptPayload(store.get(1).getBytes(), "SECRET_KEY_ENCRYPTION", idBcEncryptedData.parameters);

    Asn1Reader store2 = new Asn1Reader(data);
    store2.decode();

    store2.get(0).getOid();
    
    store2.get(1).getBytes();
  }

  private void readPrivateKey(Asn1Reader store) throws ServiceException {
    AlgorithmId idBcEncryptedData = new AlgorithmId();
    idBcEncryptedData.decode(store.get(0).getEncoded());
    
    if ( !idBcEncryptedData.algorithm.id.equals("1.2.840.113549.1.5.13")) {
      throw new ServiceException("BCFKS KeyStore cannot recognize protection algorithm.");
    }
    
    // The decrypted bytes are parsed as a PrivateKeyInfo and then re-encoded as a PEM block
    // labelled PRIVATE KEY.
    byte[] data = decryptPayload(store.get(1).getBytes(), "PRIVATE_KEY_ENCRYPTION", idBcEncryptedData.parameters);
    
    // Read into a keyinfo object
    PrivateKeyInfo keyInfo = new PrivateKeyInfo();
    keyInfo.decode(data);
    keyAlgorithm = keyInfo.privateKeyAlgorithm.algorithm.id;
    
    privateKeys.add(
        Strings.normalize(Strings.toPem(keyInfo.getEncoded(), "PRIVATE KEY")));  
  }
  
  private byte[] computeMac(byte[] data, String macOid, AlgorithmId macAlgorithm) {
    byte[] salt = null;
    AlgorithmId pbkd = new AlgorithmId();
    int iterations = 0;
    int keySize = 0;
        
    // This exception is thrown outside the try block below, so it reaches load instead of becoming
    // a null MAC.
    if ( !macAlgorithm.algorithm.id.equals("1.2.840.113549.1.5.12")) {
      throw new ServiceException("BCFKS KeyStore: unrecognized MAC PBKD.");
    }
    else {
      Asn1Reader params = new Asn1Reader(macAlgorithm.parameters.getEncoded());
      
      params.decode();
      
      salt = params.get(0).getBytes();
      iterations = params.get(1).getInt();
      
      // The parameters hold the salt and the iteration count, then either only the PRF identifier
      // (three elements) or a key length followed by the PRF (four elements); with three elements
      // keySize stays 0.
      if (params.count() == 3) {
        pbkd.decode(params.get(2).getEncoded());
      }
      else if (params.count() == 4) {
        keySize = params.get(2).getInt();
        pbkd.decode(params.get(3).getEncoded());
      }
    }
    
    // Any exception inside this block, including the unsupported-MAC one thrown below, is caught
    // and turned into a null result.
    try {
      byte[] digest;
      
      if (macOid.equals("1.2.840.113549.2.11")) {
        digest = deriveKey("INTEGRITY_CHECK", salt, iterations, keySize, pbkd.algorithm.id);
        return CryptoEngine.hmac("HMACSHA512", digest, data);
      }
      else {
        throw new ServiceException("HMAC algorithm \"" + macOid + "\" is not supported.");
      }
    }
    catch (Exception e) {
      return null;
    }
  }
  
  private byte[] decryptPayload(byte[] encryptedData, String usage, Asn1Part gcmcm) {
    byte[] passwordDecryptionSalt = null;
    byte[] gcmmParams = null;
    AlgorithmId gcmkeypbkd = new AlgorithmId();
    int iterations = 0;
    // Defaults used when the parameters leave them out: a 32-byte key and 12 for the
    // authentication setting.
    int keySize = 32;
    int numAuthBits = 12;
    
    Asn1Reader params = new Asn1Reader(gcmcm.getEncoded());
    params.decode();

    // params[0] is the key-derivation part. It holds the salt, the iteration count, then an
    // optional key length before the PRF identifier, in the same layout computeMac reads.
    if (params.get(0).get(0).getOid().equals("1.2.840.113549.1.5.12")) {
      passwordDecryptionSalt = params.get(0).get(1).get(0).getBytes();
      iterations = params.get(0).get(1).get(1).getInt();
      
      if (params.get(0).get(1).count() == 3) {
        gcmkeypbkd.decode(params.get(0).get(1).get(2).getEncoded());
      }
      else if (params.get(0).get(1).count() == 4) {
        keySize = params.get(0).get(1).get(2).getInt();
        gcmkeypbkd.decode(params.get(0).get(1).get(3).getEncoded());
      }
    }
    
    // params[1] is the cipher part; when its identifier matches, it supplies the nonce and the
    // authentication setting passed to setAeadParameters.
    if (params.get(1).get(0).getOid().equals("2.16.840.1.101.3.4.1.47")) {
      gcmmParams = params.get(1).get(1).get(0).getBytes();
      numAuthBits = params.get(1).get(1).get(1).getInt();
    }
    
    byte[] derImdECS = deriveKey(usage, passwordDecryptionSalt, iterations, keySize, gcmkeypbkd.algorithm.id);
    
    try {
      CryptoEngine enc = new CryptoEngine();
      // The nonce is given both at init and to setAeadParameters, and the associated data is
      // empty.
      enc.init("aes-ccm", derImdECS, gcmmParams, true, 2, 1);
      
      enc.setAeadParameters(gcmmParams, numAuthBits, new byte[0]);

      return enc.process(encryptedData, 0, encryptedData.length, true);
    }
    catch (Exception e) {
      return null;
    }
  }
  
  /**
   * Derives a key from the password bytes followed by the usage bytes. For example, password "ab"
   * becomes 6 bytes and "STORE_ENCRYPTION" becomes 34, so 40 bytes go into the PRF. An unknown PRF
   * identifier or a PRF failure gives null.
   */
  private byte[] deriveKey(String usage, byte[] salt, int iterations, int keySize, String algorithm) {
    byte[] password = encodeUtf16(this.password);
    byte[] purpose = encodeUtf16(usage);
    
    // Concatenate the password and purpose bytes
    byte[] result = new byte[password.length + purpose.length];

    System.arraycopy(password, 0, result, 0, password.length);
    System.arraycopy(purpose, 0, result, password.length, purpose.length);
    
    if (algorithm.equals("1.2.840.113549.2.11")) {
      try {
        return CryptoEngine.deriveKey("HMACSHA512", result, salt, iterations, keySize);
      }
      catch (Exception e) {
        return null;
      }
    }
    else if (algorithm.equals("2.16.840.1.101.3.4.2.16")) {
      try {
        return CryptoEngine.deriveKey("HMACSHA3_512", result, salt, iterations, keySize);
      }
      catch (Exception e) {
        return null;
      }
    }
    else {
      return null;
    }
  }
  

  /**
   * Encodes each char big-endian in two bytes and adds two trailing zero bytes, so "ab" gives 00
   * 61 00 62 00 00. An empty string gives an empty array with no trailing zeros.
   */
  public static byte[] encodeUtf16(String purpose) {
    if (purpose.length() > 0) {
      byte[] result = new byte[(purpose.length() + 1) * 2];
      
      for (int i = 0; i != purpose.length(); i++) {
        result[i * 2] = (byte)(purpose.charAt(i) >>> 8);
        result[(i * 2) + 1] = (byte)purpose.charAt(i);
      }
      
      return result;
    }
    else {
      return new byte[0];
    }
  }

}
