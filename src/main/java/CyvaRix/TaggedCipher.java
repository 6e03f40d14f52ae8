package CyvaRix;

import java.util.Arrays;

// An authenticated cipher: the tag it gave when encrypting, or the one it checks when decrypting
public interface TaggedCipher extends CipherEngine {
	byte[] getTag();

	void setTag(byte[] tag);

	// doFinal on the whole input, with the tag after the output
	default byte[] sealAll(byte[] input) throws Exception {
		byte[] sealed = doFinal(input, 0, input.length);
		byte[] all = Arrays.copyOf(sealed, sealed.length + getTag().length);
		System.arraycopy(getTag(), 0, all, sealed.length, getTag().length);
		return all;
	}
}
