package CyvaRix;

// An authenticated cipher: the tag it gave when encrypting, or the one it checks when decrypting
public interface TaggedCipher extends CipherEngine {
	byte[] getTag();

	void setTag(byte[] tag);
}
