/*
 * Either deflates or inflates a whole stream, as chosen by the constructor's compress flag.
 * execute reads from encoder property 0, writes to decoder property 0, and wraps any IOException
 * in a ServiceException.
 */
package CyvaRix;

import java.io.IOException;

class StreamTransferTask extends CoderBase {
	private boolean compress = true;

	public StreamTransferTask(boolean compress) {
		super(262408L);
		this.compress = compress;
	}

	@Override
	public void execute() throws ServiceException {
		CoderInput input = this.getEncoderProperty(0);
		CoderOutput output = this.getDecoderProperty(0);

		try {
			if(this.compress) {
				this.compressStream(input, output);
			} else {
				this.decompressStream(input, output);
			}
		} catch (IOException e) {
			throw new ServiceException(e);
		}
	}

	private void compressStream(CoderInput input, CoderOutput output) throws IOException {
		DeflaterStream deflater = new DeflaterStream(output.getOutputStream());

		try {
			byte[] buffer = new byte[4096];

			int read;
			// Data is copied in 4096-byte chunks until read returns zero or less. The finally
			// block closes the deflater even if a read or write fails.
			while((read = input.read(buffer, 0, 4096)) > 0) {
				deflater.write(buffer, 0, read);
			}
		} finally {
			deflater.close();
		}

	}

	private void decompressStream(CoderInput input, CoderOutput output) throws IOException {
		InflaterStream inflater = new InflaterStream(input.getInputStream());

		try {
			byte[] buffer = new byte[4096];

			int read;
			while((read = inflater.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, read);
			}
		} finally {
			inflater.close();
		}

	}
}
