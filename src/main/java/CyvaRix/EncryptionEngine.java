package CyvaRix;

// AES-256-GCM under a key that KDF2 (SHA-256) derives from a secret; the tag follows the ciphertext
final class EncryptionEngine {
	byte[] seal(byte[] secret, byte[] nonce, byte[] data) throws Exception {
		byte[] key = CryptoEngine.kdf2("SHA-256", secret, CryptoConfiguration.emptyBytes, 32);
		return new AesGcmEngine().createEncryptor(key, nonce, null).sealAll(data);
	}
}
