/*
 * Decodes gzip- or deflate-encoded content one chunk at a time, and compresses outgoing content.
 * setEncoding must run first: it arms a header buffer for the chosen encoding and creates the
 * inflater. decodeChunk buffers input until the gzip or zlib header is complete and strips it. It
 * then inflates each chunk into the shared output, which getData and getLength read after the
 * call. compressStream is a separate path that needs only the encoding.
 */
package CyvaRix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

class ContentDecoder {
	/**
	 * Chooses which of the two inflater fields setEncoding fills and decodeChunk reads.
	 */
	private boolean nativeMode = true;
	private ModernInflater legacyInflater = null;
	private ModernInflater inflater = null;
	/**
	 * Non-null only while a gzip header is still being collected across chunks; zlibHeader plays
	 * the same role for deflate.
	 */
	private ByteArrays gzipHeader = null;
	private ByteArrays output = null;
	private byte[] buffer = null;
	private String encoding = null;
	private InputStream responseStream = null;
	private boolean bypass = false;
	private ByteArrays zlibHeader = null;

	/**
	 * Drops the encoding, inflaters and pending headers but keeps the scratch buffer, nativeMode
	 * and bypass, so setEncoding is needed again before the next decodeChunk.
	 */
	public void reset() {
		legacyInflater = null;
		inflater = null;
		gzipHeader = null;
		if (output != null) {
			output.clear();
		}
		encoding = null;
		responseStream = null;
		zlibHeader = null;
	}

	public boolean getNativeMode() {
		return nativeMode;
	}

	public void setNativeMode(boolean newValue) {
		nativeMode = newValue;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String value) {
		// Only the exact lowercase values take effect; any other value is ignored and leaves the
		// previous state in place.
		if (value.equals("gzip") || value.equals("deflate")) {
			gzipHeader = (value.equals("gzip") ? new ByteArrays() : null);
			zlibHeader = (value.equals("deflate") ? new ByteArrays() : null);

			// The 64 KiB scratch buffer and the output are allocated once and reused by later
			// encodings.
			if (buffer == null) {
				buffer = new byte[65536];
			}
			if (output == null) {
				output = new ByteArrays(65536);
			}
			else {
				output.clear();
			}

			// decodeChunk reads the inflater that matches nativeMode when it runs, so nativeMode
			// must not change between setEncoding and decoding.
			if (nativeMode) {
				inflater = new ModernInflater();
			} else {
				legacyInflater = new ModernInflater();
			}

			encoding = value;
		}

	}

	public boolean decodeChunk(byte[] chunk, int start, int count) {
		// The first chunks are appended to the header buffer; returning false means no data was
		// inflated yet and the bytes are kept for the next call.
		if (gzipHeader != null) {
			gzipHeader.append(chunk, start, count);
			int offset = 0;
			chunk = gzipHeader.toByteArray();

			// Check header
			if (offset + 3 > chunk.length) {
				return false;
			}
			// The first two bytes are the gzip ID (31 and 139, which is -117 as a signed byte),
			// and the third must be 8, the deflate method.
			if (chunk[offset++] != 31 || chunk[offset++] != -117 || chunk[offset++] != 8) {
				throw new ServiceException(102, "The GZIP header is invalid.");
			}

			// The flag byte, four-byte modification time, extra flags and OS byte make up the next
			// seven bytes.
			if (offset + 7 > chunk.length) {
				return false;
			}

			byte flags = chunk[offset++];
			// reserved flag bits must be zero
			if ((flags & (0x80 | 0x40 | 0x20)) != 0) {
				throw new ServiceException(102, "The GZIP header is invalid.");
			}
			offset += 4;
			offset++; // Extra flags
			offset++; // OS

			// The extra field starts with a little-endian length; for example, b1 = 6 and b2 = 0
			// skip six bytes.
			if ((flags & 4) != 0) {
				int amt;
				if (offset + 2 > chunk.length) {
					return false;
				}
				byte b1 = chunk[offset++];
				if (b1 == -1) {
					throw new ServiceException(102, "The GZIP header is invalid.");
				}
				byte b2 = chunk[offset++];
				if (b2 == -1) {
					throw new ServiceException(102, "The GZIP header is invalid.");
				}
				amt = (b1 & 255) + ((b2 & 255) << 8);
				if (offset + amt > chunk.length) {
					return false;
				}
				for (int i = 0; i < amt; i++) {
					offset++;
				}
			}

			// read a zero-terminated string if present
			if ((flags & 8) != 0) {
				while (offset < chunk.length && chunk[offset++] != 0);
				// Waits for more input when no terminator has arrived yet, and also when the
				// terminator is the last buffered byte.
				if (offset >= chunk.length) {
					return false;
				}
			}
			if ((flags & 16) != 0) {
				while (offset < chunk.length && chunk[offset++] != 0);
				if (offset >= chunk.length) {
					return false;
				}
			}
			// The two-byte header CRC is skipped without being checked.
			if ((flags & 2) != 0) {
				if (offset + 2 > chunk.length) {
					return false;
				}
				offset++;
				offset++;
			}

			// Read raw data stream (deflate)
			chunk = Strings.subarray(chunk, offset, chunk.length - offset);

			// Reset internal variables for following calls.
			start = 0;
			count = chunk.length;
			// Clearing both header buffers makes later calls go straight to inflating.
			gzipHeader = null;
			zlibHeader = null;
		}

		// For example, buffered bytes 120, 156 form a recognized zlib header and are dropped; a
		// stream without one is passed on whole.
		if (zlibHeader != null) {
			zlibHeader.append(chunk, start, count);
			if (zlibHeader.size() < 2) {
				return false;
			}
			int b1 = zlibHeader.byteAt(0) & 255;
			int b2 = zlibHeader.byteAt(1) & 255;
			if (b1 == 120 && (b2 == 1 || b2 == 94 || b2 == 156 || b2 == 218)) {
				chunk = zlibHeader.bytesFrom(2);
			} else {
				chunk = zlibHeader.toByteArray();
			}
			start = 0;
			count = chunk.length;
			zlibHeader = null;
		}

		int read = 0;
		output.reset();
		// Inflates repeatedly into the scratch buffer until a pass yields nothing or the stream
		// ends, so output larger than 64 KiB collects across passes.
		if (nativeMode) {
			inflater.setInput(chunk, start, count);
			do {
				read = inflater.inflate(buffer, 0, buffer.length);
				output.append(buffer, 0, read);
			} while (read > 0 && !inflater.finished());
		} else {
			legacyInflater.setInput(chunk, start, count);
			do {
				read = legacyInflater.inflate(buffer, 0, buffer.length);
				output.append(buffer, 0, read);
			} while (read > 0 && !legacyInflater.finished());
		}

		// Returns true even if this chunk produced no output bytes.
		return true;
	}

	public byte[] getData() {
		return output.getBytes();
	}

	public int getLength() {
		return output.size();
	}

	public byte[] getRawOutput() {
		return output.toByteArray();
	}

	public boolean getBypass() {
		return bypass;
	}

	public void setBypass(boolean newValue) {
		bypass = newValue;
	}

	public InputStream getResponseStream() {
		return responseStream;
	}

	/**
	 * Compress the head data and the data that follows from the inputstream according to the encoding.
	 *
	 * @param head head data to be compressed.
	 * @param followingStream inputstream to read data, which follows the head data.
	 * @param chunked return a chunked stream or not
	 * @return the stream with the compressed data
	 * @throws IOException if reading or compressing fails
	 */
	public InputStream compressStream(byte[] head, InputStream followingStream, boolean chunked) throws IOException {
		responseStream = null;

		if (chunked) {
			responseStream = new EncodedInputStream(encoding, head, followingStream);
		} else {
			// Not Chunked
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DeflaterOutputStream compressor = null;
			// Only "deflate", in any letter case, selects zlib deflate; any other encoding,
			// including null, produces gzip.
			if (encoding != null && encoding.equalsIgnoreCase("deflate")) {
				compressor = new DeflaterOutputStream(bos);
			}
			else {
				compressor = new GZIPOutputStream(bos);
			}

			if (head != null && head.length > 0) {
				compressor.write(head, 0, head.length);
			}

			// handle following stream if needed.
			if (followingStream != null) {
				int read;
				byte[] buff = new byte[4096];
				// Reading stops at the first read that returns 0 or -1.
				while ((read = followingStream.read(buff, 0, buff.length)) > 0) {
					compressor.write(buff, 0, read);
				}
			}

			// finish writes the trailer before the bytes are taken from bos; the result also stays
			// available through getResponseStream.
			compressor.finish();
			compressor.flush();
			compressor.close();
			responseStream = new ByteArrayInputStream(bos.toByteArray());
		}

		return responseStream;
	}

}
