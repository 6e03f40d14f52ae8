package CyvaRix;

// What an EncryptedStreamTask sends: the content and the nonce it is sealed with
final class EncryptedStreamDescriptor {
	private final byte[] content;
	private final byte[] parameters;

	EncryptedStreamDescriptor(byte[] content, byte[] nonce) {
		this.content = content;
		this.parameters = nonce;
	}

	byte[] getContent() {
		return content;
	}

	byte[] getParameters() {
		return parameters;
	}
}
