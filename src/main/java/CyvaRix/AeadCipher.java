package CyvaRix;

import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.GCMParameterSpec;

// An authenticated JCE cipher of a named provider: AES in GCM (aes-gcm, aesgcm) or CCM (aes-ccm)
public class AeadCipher extends BlockCipher {
	public AeadCipher(String algorithm, String provider) {
		super(algorithm, provider);
	}

	@Override
	protected String keyAlgorithm() {
		return "AES";
	}

	@Override
	protected String transformation(String mode) {
		return algorithm.equals("aes-ccm") ? "AES/CCM/NoPadding" : "AES/GCM/NoPadding";
	}

	@Override
	protected AlgorithmParameterSpec parameters(byte[] iv, int tagBytes) {
		return new GCMParameterSpec(tagBytes * 8, iv);
	}
}
