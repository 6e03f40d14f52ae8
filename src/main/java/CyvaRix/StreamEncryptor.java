package CyvaRix;

// Seals a response's content under the server's password; withNonce puts the nonce in front of it
final class StreamEncryptor {
	private StreamEncryptor() {
	}

	static byte[] encrypt(EncryptionEngine engine, ProtocolSettings settings, byte[] content, byte[] nonce, boolean withNonce)
			throws Exception {
		byte[] sealed = engine.seal(Strings.toBytes(settings.password), nonce, content);
		if (!withNonce)
			return sealed;
		byte[] all = java.util.Arrays.copyOf(nonce, nonce.length + sealed.length);
		System.arraycopy(sealed, 0, all, nonce.length, sealed.length);
		return all;
	}
}
