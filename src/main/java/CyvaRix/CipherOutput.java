package CyvaRix;

// The output of a one-shot authenticated run, with its tag
public class CipherOutput {
	private final byte[] data;
	private final byte[] tag;

	public CipherOutput(byte[] data, byte[] tag) {
		this.data = data;
		this.tag = tag;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getTag() {
		return tag;
	}
}
