package CyvaRix;

// The core of GisbSenderWrapper: its settings, answered by name through config.
public class GisbSender extends EdiSender {
	public GisbSender(Object events, Object owner) {
		super(events, owner);
	}

	public void setCompressed(boolean value) {
		set("Compressed", value);
	}

	public void setVersion(String value) {
		set("Version", value);
	}

	public void setData(byte[] value) {
		set("Data", value);
	}

	public void setReceiptType(String value) {
		set("ReceiptType", value);
	}

	public void setSignatureData(byte[] value) {
		set("SignatureData", value);
	}

	public void setComponentInfo(String value) {
		set("ComponentInfo", value);
	}
}
