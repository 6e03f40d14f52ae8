package CyvaRix;

// A cipher in one of its modes: whole blocks go to processBytes, the rest to doFinal
public interface CipherEngine {
	boolean isDone();

	int getBlockSize();

	int getStreamSize();

	int processBytes(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception;

	byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception;
}
