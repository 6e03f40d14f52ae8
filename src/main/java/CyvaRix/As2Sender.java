package CyvaRix;

// The core of As2SenderWrapper: its settings, answered by name through config.
public class As2Sender extends EdiSender {
	public As2Sender(Object events, Object owner) {
		super(events, owner);
	}

	public void setMessageId(String value) {
		set("MessageId", value);
	}

	public void setCompression(int value) {
		set("Compression", value);
	}

	public void setEncryptionAlgorithm(String value) {
		set("EncryptionAlgorithm", value);
	}

	public void setEncryptionCertificate(String value) {
		set("EncryptionCertificate", value);
	}

	public void setReceiptRecipient(String value) {
		set("ReceiptRecipient", value);
	}

	public void setSubject(String value) {
		set("Subject", value);
	}

	public void setSigningCertificate(String value) {
		set("SigningCertificate", value);
	}

	public void setSignatureAlgorithm(String value) {
		set("SignatureAlgorithm", value);
	}

	public void setAsync(boolean value) {
		set("Async", value);
	}

	public void setComponentInfo(String value) {
		set("ComponentInfo", value);
	}
}
