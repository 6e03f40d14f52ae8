package CyvaRix;

import java.util.Arrays;

// The decrypt side of AbstractCipherMode: CBC, CFB and 8-bit CFB undo their chaining, CTS puts the
// last two blocks back, and doFinal strips the padding. processBlock runs the inverse block function
// in CBC, ECB and CTS and the forward one in OFB, CFB and CTR.
abstract class StreamingCipherMode extends AbstractCipherMode {
	protected StreamingCipherMode(byte[] iv, int blockSize, int streamSize, int mode, int padding, int wordSize) {
		super(iv, blockSize, streamSize, mode, padding, wordSize);
	}

	// Starts over on a new IV
	public void reinit(byte[] key, byte[] iv, byte[] aad, int tagLength) throws CryptoException {
		this.iv = iv.clone();
		this.pendingLength = 0;
		this.counter = 0;
	}

	// With padding the last whole block waits in pendingBuffer until doFinal can strip it
	private boolean holdsLastBlock() {
		return !streaming && padding != 1 && mode != 3 && mode != 5;
	}

	@Override
	public int processBytes(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
		if (!holdsLastBlock())
			return super.processBytes(input, inputOffset, inputLength, output, outputOffset);

		byte[] bytes = withPending(input, inputOffset, inputLength);
		int ready = Math.max(0, (bytes.length - 1) / blockSize * blockSize);
		processBlocks(bytes, 0, ready, output, outputOffset);
		pendingLength = bytes.length - ready;
		System.arraycopy(bytes, ready, pendingBuffer, 0, pendingLength);
		return ready;
	}

	private byte[] withPending(byte[] input, int offset, int length) {
		byte[] bytes = new byte[pendingLength + length];
		System.arraycopy(pendingBuffer, 0, bytes, 0, pendingLength);
		System.arraycopy(input, offset, bytes, pendingLength, length);
		return bytes;
	}

	@Override
	protected void processCbc(byte[] input, int index, int run, byte[] output, int position) throws Exception {
		byte[] cipherText = new byte[blockSize];
		while (run > 0) {
			System.arraycopy(input, index, cipherText, 0, blockSize);
			System.arraycopy(input, index, inputBuffer, 0, blockSize);
			index += blockSize;

			processBlock();

			for (int i = 0; i < blockSize; i++)
				output[position++] = (byte) (inputBuffer[i] ^ iv[i]);
			System.arraycopy(cipherText, 0, iv, 0, blockSize);
			run -= blockSize;
		}
	}

	@Override
	protected void processCfb(byte[] input, int index, int run, byte[] output, int position) throws Exception {
		System.arraycopy(iv, 0, inputBuffer, 0, blockSize);

		while (run > 0) {
			processBlock();

			int limit = Math.min(run, blockSize);
			for (int i = 0; i < limit; i++) {
				byte cipherByte = input[index++];
				output[position++] = (byte) (inputBuffer[i] ^ cipherByte);
				inputBuffer[i] = cipherByte;
				run--;
			}
		}

		System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
	}

	@Override
	protected void processCfb8(byte[] input, int index, int run, byte[] output, int position) throws Exception {
		System.arraycopy(iv, 0, inputBuffer, 0, blockSize);

		byte[] tempBlock = new byte[blockSize];
		while (run > 0) {
			System.arraycopy(inputBuffer, 0, tempBlock, 0, blockSize);

			processBlock();

			byte cipherByte = input[index++];
			output[position++] = (byte) (inputBuffer[0] ^ cipherByte);
			run--;

			inputBuffer[blockSize - 1] = cipherByte;
			System.arraycopy(tempBlock, 1, inputBuffer, 0, blockSize - 1);
		}

		System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
	}

	// CTS: the pending bytes are the full last block, then the cut block before it
	@Override
	protected byte[] finalizeBlock(byte[] block, int pos, int count) throws Exception {
		byte[] output = new byte[count + pendingLength];

		int processed = processPartial(block, pos, count, output, 0);

		if (pendingLength <= blockSize)
			throw new Exception("CTS require the ciphertext to be longer than one block.");

		int tail = pendingLength - blockSize;
		System.arraycopy(pendingBuffer, 0, inputBuffer, 0, blockSize);
		processBlock();

		// The cut block is whole again with the end of the decrypted last block
		byte[] previous = new byte[blockSize];
		System.arraycopy(pendingBuffer, blockSize, previous, 0, tail);
		System.arraycopy(inputBuffer, tail, previous, tail, blockSize - tail);

		byte[] result = new byte[processed + pendingLength];
		System.arraycopy(output, 0, result, 0, processed);
		for (int i = 0; i < tail; i++)
			result[processed + blockSize + i] = (byte) (inputBuffer[i] ^ previous[i]);

		processCbc(previous, 0, blockSize, result, processed);
		pendingLength = 0;
		return result;
	}

	@Override
	public byte[] doFinal(byte[] source, int pos, int count) throws Exception {
		if (pos + count > source.length)
			throw new Exception("Offset and length combination goes beyond bounds of array.");

		if (streaming || mode == 5)
			return super.doFinal(source, pos, count);

		byte[] bytes = withPending(source, pos, count);
		pendingLength = 0;

		boolean padded = padding != 1 && mode != 3;
		if (bytes.length % blockSize != 0 && (padded || mode == 1 || mode == 2))
			throw new Exception("Length is not a multiple of InputBlockSize.");

		byte[] output = new byte[bytes.length];
		processBlocks(bytes, 0, bytes.length, output, 0);

		return padded ? unpad(output) : output;
	}

	private byte[] unpad(byte[] data) throws Exception {
		int length = data.length;
		if (padding == 3) {
			while (length > 0 && data[length - 1] == 0)
				length--;
			return Arrays.copyOf(data, length);
		}

		int count = length == 0 ? 0 : data[length - 1] & 0xFF;
		if (count < 1 || count > blockSize || count > length)
			throw new Exception("Invalid padding.");
		if (padding == 2)
			for (int i = length - count; i < length; i++)
				if (data[i] != (byte) count)
					throw new Exception("Invalid padding.");

		return Arrays.copyOf(data, length - count);
	}
}
