package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// A certificate the components are given: from its encoding (DER, PEM or base64 text), a file holding one,
// or a store (type, store, password, subject). An empty text or no bytes gives no certificate.
public class ColumnDefinition {
	// Store types: 2 PFX file, 3 PFX blob, 4 JKS file, 5 JKS blob; the others read the store as certificate text.
	private X509Certificate certificate;

	private String alias = "";

	private List<X509Certificate> chain = List.of();

	// The certificate of a BCFKS key entry.
	ColumnDefinition(CertificateData data) {
		this(data.certificate, "");
	}

	// A certificate of a store, under its alias there.
	ColumnDefinition(X509Certificate certificate, String alias) {
		this.certificate = certificate;
		this.alias = alias;
	}

	public ColumnDefinition(String text) {
		if (text != null && !text.isEmpty()) {
			byte[] data = text.contains("-----BEGIN") || !Files.isRegularFile(Paths.get(text)) ? text.getBytes(StandardCharsets.UTF_8) : readFile(text);
			certificate = parse(data);
			chain = parseChain(data);
		}
	}

	public ColumnDefinition(byte[] encoded) {
		if (encoded != null && encoded.length > 0) {
			certificate = parse(encoded);
		}
	}

	public ColumnDefinition(int storeType, String store, String password, String subject) {
		if (storeType < 2 || storeType > 5) {
			ColumnDefinition text = new ColumnDefinition(store);
			certificate = text.certificate;
			chain = text.chain;
			return;
		}
		try (InputStream in = storeType % 2 == 0 ? new FileInputStream(store) : new ByteArrayInputStream(Base64.getMimeDecoder().decode(store))) {
			KeyStore keyStore = KeyStore.getInstance(storeType < 4 ? "PKCS12" : "JKS");
			keyStore.load(in, password == null ? null : password.toCharArray());
			for (String name : Collections.list(keyStore.aliases())) {
				Certificate found = keyStore.getCertificate(name);
				if (found instanceof X509Certificate && ("*".equals(subject) || Strings.isNullOrEmpty(subject)
						|| ((X509Certificate) found).getSubjectX500Principal().getName().contains(subject))) {
					certificate = (X509Certificate) found;
					alias = name;
					return;
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		throw new ServiceException(271, "Certificate not found: " + subject);
	}

	// The certificates of a PEM text holding several (a chain); none when it isn't PEM.
	private static List<X509Certificate> parseChain(byte[] data) {
		try {
			List<X509Certificate> list = new ArrayList<>();
			for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
				list.add((X509Certificate) c);
			}
			return list;
		} catch (Exception e) {
			return List.of();
		}
	}

	// Every certificate it was made from, the first one first.
	public List<X509Certificate> getChain() {
		return chain.isEmpty() && certificate != null ? List.of(certificate) : chain;
	}

	private static byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private static X509Certificate parse(byte[] data) {
		try {
			String text = new String(data, StandardCharsets.ISO_8859_1).trim();
			if (!text.startsWith("-----") && text.matches("[A-Za-z0-9+/=\\s]+")) {
				data = Base64.getMimeDecoder().decode(text);
			}
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new ServiceException(270, "Cannot read the certificate: " + ServiceException.messageOf(e));
		}
	}

	public boolean isEmpty() {
		return certificate == null;
	}

	public String getAlias() {
		return alias;
	}

	public byte[] getEncoded() {
		try {
			return certificate == null ? CryptoConfiguration.emptyBytes : certificate.getEncoded();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	public String getSubject() {
		return certificate == null ? "" : certificate.getSubjectX500Principal().getName();
	}

	public String getSubjectName() {
		return getSubject();
	}

	public String getIssuerName() {
		return certificate == null ? "" : certificate.getIssuerX500Principal().getName();
	}

	public String getSerialNumber() {
		return certificate == null ? "" : certificate.getSerialNumber().toString(16).toUpperCase();
	}

	// Validity dates as "yyyy-MM-dd HH:mm:ss" UTC.
	public String getValidFrom() {
		return certificate == null ? "" : formatDate(certificate.getNotBefore());
	}

	public String getValidTo() {
		return certificate == null ? "" : formatDate(certificate.getNotAfter());
	}

	private static String formatDate(java.util.Date date) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
