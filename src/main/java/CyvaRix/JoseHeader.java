/*
 * Holds JOSE header parameters in buffers and turns them into a JSON object, or returns a preset
 * payload in place of that JSON. Subclasses add their own entries first through collectHeaders.
 * The standard parameters follow in a fixed order, then the custom parameters. writeTo
 * base64url-encodes the result. readCertChain fills certificates and certChain from an x5c array,
 * and isChainVerified checks certChain against verifiedChain. The static verifyChain runs a
 * CertChainValidator and throws a ServiceException on failure, while clearState resets the state
 * for the constructor and reset.
 */
package CyvaRix;

import java.util.Vector;

/**
 * Common JOSE header parameters and their JSON serialization.
 */
abstract class JoseHeader extends BaseDelimiterSettings {
  /**
   * Each parameter is a buffer, and an empty buffer means toString leaves the parameter out of the
   * JSON.
   */
  private HexBuffer contentType = new HexBuffer(); //cty
  private HexBuffer critical = new HexBuffer(); //crit
  private HexBuffer jwk = new HexBuffer();
  private HexBuffer jku = new HexBuffer();
  private HexBuffer kid = new HexBuffer();
  private HexBuffer type = new HexBuffer(); //typ
  private HexBuffer x5c = new HexBuffer();
  private HexBuffer x5t = new HexBuffer();
  private HexBuffer x5tS256 = new HexBuffer();
  private HexBuffer x5u = new HexBuffer();
  private HexBuffer iv = new HexBuffer();
  private HexBuffer tag = new HexBuffer();

  /**
   * When non-empty, this replaces serialization: toString returns its base64url-decoded text and
   * writeTo copies it unchanged.
   */
  private HexBuffer payload = new HexBuffer();

  /**
   * Holds JsonParam entries, which toString appends after the standard parameters.
   */
  private Vector customParams = new Vector();

	/**
	 * readCertChain fills certChain and certificates together, while verifiedChain is only read by
	 * isChainVerified.
	 */
	private StringList certChain = new StringList();
	private StringList verifiedChain = new StringList();
	private StringList certificates = new StringList();
  private Vector extensions = new Vector();

  protected ColumnDefinition key = null;

  public JoseHeader() {
    clearState();
  }

  public void setContentType(String contentType) {
    this.contentType.set(contentType);
  }

  public void setCritical(String critical) {
    this.critical.set(critical);
  }

  public void setJwk(String jwk) {
    this.jwk.set(jwk);
  }

  public void setJku(String jku) {
    this.jku.set(jku);
  }

  public void setKid(String kid) {
    this.kid.set(kid);
  }
 
  public String getKid() {
    return kid.getString();
  }

  public void setType(String typ) {
    this.type.set(typ);
  }
  
  public void setX5c(String x5c) {
    this.x5c.set(x5c);
  }

  public void setX5t(String x5t) {
    this.x5t.set(x5t);
  }

  /**
   * Decodes the hex text to bytes and stores their base64url form, replacing any earlier x5t
   * value.
   */
  public void setX5tEncoded(String hex) {
    encodeBase64Url(hex, x5t);
  }

  public void setX5tS256(String x5tS256) {
    this.x5tS256.set(x5tS256);
  }
  
  public void setX5tS256Encoded(String hex) {
    encodeBase64Url(hex, x5tS256);
  }

  public void setX5u(String x5u) {
    this.x5u.set(x5u);
  }

  public void setIv(byte[] iv) {
    this.iv.setBytes(iv);
  }

  public byte[] getIv() {
    return iv.getBytes();
  }

  public void setTag(byte[] tag) {
    this.tag.setBytes(tag);
  }

  public byte[] getTag() {
    return tag.getBytes();
  }

  public void setPayload(String payload) {
    this.payload.set(payload);
  }

  public StringList getCertificates() {
    return certificates;
  }

  public void addCertificate(String cert) {
    certificates.add(cert);
  }

  public void clearCertificates() {
    certificates.clear();
  }

  public Vector getExtensions() {
    return extensions;
  }
  
  public void addHeader(String rawHeader) {
    // Each call appends a new entry, so adding the same raw header twice keeps both.
    ColumnDefinition header = new ColumnDefinition(9, rawHeader, "", "*");
    this.extensions.add(header);
  }

  public void setKey(ColumnDefinition key) {
    this.key = key;
  }

  public void reset() {
    clearState();
  }

  public void addCustomParam(String name, String value, int type) {
    addHeaderParam(customParams, name, value, type);
  }

  /**
   * Copies the entries into the existing vector, so adding to or removing from params later does
   * not change this header; the elements themselves are shared.
   */
  public void setCustomParams(Vector params) {
    customParams.clear();
    for (int i=0; i<params.size(); i++) {
      customParams.add(params.get(i));
    }
  }

  // True when every certificate of the chain is also in the verified chain.
  public boolean isChainVerified() {
    // An empty chain counts as verified, so this returns true before readCertChain has found
    // anything. Order does not matter, because each certificate is looked up with indexOf.
    if (certChain.size() > 0) {
      for (int i=0; i<certChain.size(); i++) {
        if (verifiedChain.indexOf(certChain.get(i)) < 0) {
          return false;
        }
      }
    }
    return true;
  }

  protected abstract void collectHeaders(Vector headers);

  /**
   * Returns the serialized header.
   */
  @Override
  public String toString() {
    HexBuffer tmp = new HexBuffer();

    // If a payload is set, then don't serialize the header.
    if (payload.length() > 0) {
      // The payload is taken as base64url text, and its decoded text is returned in place of
      // generated JSON.
      CodecUtil.decodeBase64UrlUnchecked(payload.getString(),tmp);
      return tmp.getString();
    }

    Vector headers = new Vector();
    // Subclass entries come first, so they appear before typ, cty and the other standard members.
    collectHeaders(headers);

    if (type.length() > 0)
      addHeaderParam(headers, "typ", type.getString(), 2);
    if (contentType.length() > 0)
      addHeaderParam(headers, "cty", contentType.getString(), 2);
    if (critical.length() > 0)
      addHeaderParam(headers, "crit", critical.getString(), 1);
    if (kid.length() > 0)
      addHeaderParam(headers, "kid", kid.getString(), 2);
    if (jku.length() > 0)
      addHeaderParam(headers, "jku", jku.getString(), 2);
    if (jwk.length() > 0)
      addHeaderParam(headers, "jwk", jwk.getString(), 2);
    if (x5u.length() > 0)
      addHeaderParam(headers, "x5u", x5u.getString(), 2);
    if (x5t.length() > 0)
      addHeaderParam(headers, "x5t", x5t.getString(), 2);
    if (x5tS256.length() > 0)
      addHeaderParam(headers, "x5t#S256", x5tS256.getString(), 2);
    if (x5c.length() > 0)
      addHeaderParam(headers, "x5c", x5c.getString(), 1);
    // iv and tag are stored as raw bytes and encoded to base64url only here, at serialization
    // time.
    if (iv.length() > 0) {
      HexBuffer iv64 = new HexBuffer();
      CodecUtil.encodeBase64Url(iv.getBytes(),0,iv.length(),iv64);
      addHeaderParam(headers, "iv", iv64.getString(), 2);
    }
    if (tag.length() > 0) {
      HexBuffer tag64 = new HexBuffer();
      CodecUtil.encodeBase64Url(tag.getBytes(),0,tag.length(),tag64);
      addHeaderParam(headers, "tag", tag64.getString(), 2);
    }

    // Custom parameters are not checked against names already added, so a repeated name gives a
    // second JSON member.
    for (int i=0; i<customParams.size(); i++) {
      JsonParam param = (JsonParam)customParams.get(i);
      addHeaderParam(headers, param.getName(), param.getValue(), param.getType());
    }

    JsonDocument writer = new JsonDocument(this, this);
    writer.beginObject();
    for (int i=0; i<headers.size(); i++) {
      JsonParam param = (JsonParam)headers.get(i);
      writer.put(param.getName(), param.getValue(), param.getType());
    }
    writer.endObject();

    tmp.set(writer.getJson());
    return tmp.getString();
  }

  public void writeTo(HexBuffer out) {
    // The payload is copied unchanged with its own length; otherwise the JSON from toString is
    // base64url-encoded into out.
    if (payload.length() > 0) {
      out.set(payload.getString(),payload.length());
    }
    else {
      CodecUtil.encodeBase64Url(toString(),out);
    }
  }

  public void readCertChain(JsonDocument jsonDoc) {
		HexBuffer tmpRef = new HexBuffer();
		HexBuffer x5cRef = new HexBuffer();
		HexBuffer tmp = new HexBuffer();
		String beginCert = "-----BEGIN CERTIFICATE-----";
		String endCert = "-----END CERTIFICATE-----";

		// Saves the caller's current path so it can be restored at the end, leaving jsonDoc
		// positioned as before.
		tmpRef.set(jsonDoc.getPath());
		jsonDoc.setPath("/json/x5c");
		// Array indices in paths are 1-based, and if /json/x5c/[1] is missing, both lists end up
		// empty.
		boolean found = jsonDoc.hasPath("/json/x5c/[1]");
		int certIdx = 1;
		// Read the PEMs from the literal x5c property
		certificates.clear();		
		certChain.clear();
		while (found) {
			// Each x5c value is wrapped between the PEM begin and end lines, separated by
			// newlines, and added to both lists.
			tmp.set(beginCert);   						// -----BEGIN CERTIFICATE----- 
			tmp.append('\n');
			tmp.append(jsonDoc.getValue());
			tmp.append('\n');
			tmp.append(endCert);										// -----END CERTIFICATE-----
			certificates.add(tmp.getString());
			certChain.add(tmp.getString());
			// Builds the relative path to the next element; after the first certificate, certIdx
			// is 2 and the path is "../[2]".
			x5cRef.set("../[");
			certIdx++;
			x5cRef.append(certIdx);
			x5cRef.append(']');
			// /json/x5c/../[n]
			found = jsonDoc.hasPath(x5cRef.getString());
		}
		// Restores the path saved at the start.
		jsonDoc.setPath(tmpRef.getString());
  }

  public static void addHeaderParam(Vector headers, String name, String value, int type) {
    JsonParam param = new JsonParam();
    param.setName(name);
    param.setValue(value);
    param.setType(type);
    headers.add(param);
  }

  /**
   * Writes the certificates as a JSON string array, with the PEM
   * header and footer lines and the line breaks removed.
   */
  public static void writeCertArray(StringList certs, HexBuffer outStr) {
    // An empty list writes nothing at all, not even "[]".
    if (certs.size() == 0) return;

    HexBuffer cert = new HexBuffer();

    outStr.append('[');
    for (int i=0; i < certs.size(); i++) {
      if (i > 0) outStr.append(',');
      outStr.append('"');
      cert.set(certs.get(i));
      // Strips the PEM markers and both CRLF and LF breaks, so "-----BEGIN
      // CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----" becomes "MIIB".
      cert.replace("-----BEGIN CERTIFICATE-----", "");
      cert.replace("-----END CERTIFICATE-----", "");
      cert.replace("\r\n","");
      cert.replace("\n","");
      cert.trim();
      outStr.append(cert.getString());
      outStr.append('"');
    }
    outStr.append(']');
  }

  public static void verifyChain(ColumnDefinition cert, StringList certChain, Vector trustedCertificates, int validationFlags) {
		// Flag 0x10 is cleared when trusted certificates are given
  if (trustedCertificates.size() > 0) validationFlags = validationFlags & ~0x10;
		// A chain of more than one certificate is joined into one PEM string
		ColumnDefinition certs = cert;
		// Only a chain of two or more certificates is joined with CRLF into one ColumnDefinition
		// carrying cert's subject; with zero or one entry, cert itself is validated.
		if (certChain.size() > 1) {
			String pem = "";
			for (int i=0; i < certChain.size(); i++) pem += certChain.get(i) + "\r\n";
			certs = new ColumnDefinition(9,pem,"",cert.getSubject());
		}

		// Stringify the trusted certs
		String trustedPem = "";
    // Each trusted certificate's encoded form is converted to text and followed by CRLF, giving
    // one concatenated string.
    for (int i=0; i < trustedCertificates.size(); i++) trustedPem += (Strings.toText(((ColumnDefinition)trustedCertificates.get(i)).getEncoded()) + "\r\n");

		CertChainValidator validator = new CertChainValidator();
    validator.setTrustedCerts(trustedPem);
    validator.setFlags(validationFlags);
    validator.setStrict(false);
    // Any nonzero result is a failure, and the two one-element arrays are output slots whose
    // contents are not used here.
    int er = validator.validate(certs,new String[1],new String[1]);
    if (er != 0) {
      String errMsg = CertErrors.describe(er);
      // Status 401, and the message ends with "." when CertErrors has no description, or with ": "
      // and the description otherwise.
      throw new ServiceException(401,"Failed to verify the certificate chain" + ((Strings.isEmpty(errMsg)) ? "." : ": "+errMsg));
    }
  }

  /**
   * Empties every parameter buffer, the custom parameters and the three certificate lists, and
   * drops the key; extensions are left as they are.
   */
  private void clearState() {
    this.contentType.clear();
    this.critical.clear();
    this.jwk.clear();
    this.jku.clear();
    this.kid.clear();
    this.type.clear();
    this.x5c.clear();
    this.x5t.clear();
    this.x5tS256.clear();
    this.x5u.clear();
    this.iv.clear();
    this.tag.clear();
    this.payload.clear();
    this.customParams.clear();
		certificates.clear();
		certChain.clear();
		verifiedChain.clear();
    key = null;
  }

  /**
   * Clears tmp64 first, so the result replaces its old content instead of being appended to it.
   */
  private void encodeBase64Url(String hexString, HexBuffer tmp64) {
    HexBuffer tmp = new HexBuffer();
    tmp64.clear();
    CodecUtil.decodeHex(hexString,tmp);
    CodecUtil.encodeBase64Url(tmp.getBytes(),0,tmp.length(),tmp64);
  }
}
