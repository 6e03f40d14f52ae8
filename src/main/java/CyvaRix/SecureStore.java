package CyvaRix;

// The core of SecureChannel: its settings, answered by name through config.
public class SecureStore extends ComponentCore {
	public SecureStore(Object events, Object owner) {
		super(events, owner);
	}

	public void setEnabled(boolean value) {
		set("Enabled", value);
	}

	public void setOperation(int value) {
		set("Operation", value);
	}

	public void setInputFile(String value) {
		set("InputFile", value);
	}

	public void setOutputFile(String value) {
		set("OutputFile", value);
	}

	public void setInputMessage(String value) {
		set("InputMessage", value);
	}

	public void setEncryptionAlgorithm(String value) {
		set("EncryptionAlgorithm", value);
	}

	public void setOutputMessage(String value) {
		set("OutputMessage", value);
	}

	public void setInputFormat(int value) {
		set("InputFormat", value);
	}

	public void setIncludeCertificates(boolean value) {
		set("IncludeCertificates", value);
	}

	public void setOverwrite(boolean value) {
		set("Overwrite", value);
	}

	public void setRecipient(String value) {
		set("Recipient", value);
	}

	public void setSigner(String value) {
		set("Signer", value);
	}

	public void setOutputFormat(int value) {
		set("OutputFormat", value);
	}

	public void setSignatureFile(String value) {
		set("SignatureFile", value);
	}

	public void setCertStore(String value) {
		set("CertStore", value);
	}

	public void setCertPassword(String value) {
		set("CertPassword", value);
	}

	public void setCertSubject(String value) {
		set("CertSubject", value);
	}

	public void setCertStoreType(int value) {
		set("CertStoreType", value);
	}

	public void setSignatureAlgorithm(String value) {
		set("SignatureAlgorithm", value);
	}

	public void setSignatureType(int value) {
		set("SignatureType", value);
	}

	public void setValidationFlags(int value) {
		set("ValidationFlags", value);
	}

	public void setProxy(String value) {
		set("Proxy", value);
	}

	public void setTimeout(int value) {
		set("Timeout", value);
	}
}
