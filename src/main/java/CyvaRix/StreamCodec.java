/*
 * Compresses or decompresses byte data in plain, zlib or gzip mode, passing results to an optional
 * CodecListener. During compress or decompress it also collects the results for getOutput. Input
 * arrives through setInput. writeOutput pushes it through a lazily built encoder over an in-memory
 * buffer. processInput first consumes the stream header with a mode-specific probe, then queues
 * the remaining bytes and drains a non-blocking decoder. The decoder, probe and queue persist
 * across calls, so data can arrive in chunks, and setMode, setLevel and setLenient affect only
 * objects created after the call.
 */
package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCodec extends BaseComponent {
    public static int MODE_NONE = 0;
    public static int MODE_ZLIB = 1;
    public static int MODE_GZIP = 2;

    /**
     * Compared against the MODE_ constants; any other value makes the create methods return null.
     */
    public int mode = 0;

    /**
     * Bytes from setInput waiting to be encoded or decoded; cleared once consumed.
     */
    private byte[] pending = null;
    private String text = "";

    private CodecListener listener = null;

    private java.io.ByteArrayOutputStream buffer = null;
    private OutputStream output = null;
    private ByteQueueStream input = null;
    private InflaterStream reader = null;
    private HeaderProbe probe;
    /**
     * Compression level applied to each newly created encoder.
     */
    private int level = 4;
    private boolean lenient = false;

    /**
     * True only inside compress or decompress, where emitted chunks are also stored in byteArrays.
     */
    private boolean collecting = false;
    private ByteArrays byteArrays = new ByteArrays();

    public StreamCodec(Object listener, Object owner) {
        super(owner);

        if (listener instanceof CodecListener) {
            this.listener = (CodecListener) listener;
        }

    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLenient(boolean value) {
        this.lenient = value;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    private InflaterStream createDecoder(InputStream stream) {
        try {
            InflaterStream decoder = null;
            if (this.mode == StreamCodec.MODE_GZIP) {
                decoder = new GzipInflaterStream(stream);
            } else if (this.mode == StreamCodec.MODE_ZLIB) {
                // The zlib decoder is built with false as its second argument and then has header
                // handling switched on.
                decoder = new ZlibInflaterStream(stream, false);
                ((ZlibInflaterStream) decoder).setHeaderEnabled(true);
            } else if (this.mode == StreamCodec.MODE_NONE) {
                decoder = new InflaterStream(stream);
            }
            if (decoder != null) {
                decoder.setLenient(this.lenient);
            }

            return decoder;
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private OutputStream createEncoder(OutputStream stream) {
        DeflaterStream encoder = null;

        if (this.mode == StreamCodec.MODE_GZIP) {
            encoder = new GzipDeflaterStream(stream);
        } else if (this.mode == StreamCodec.MODE_ZLIB) {
            encoder = new ZlibDeflaterStream(stream);
        } else if (this.mode == StreamCodec.MODE_NONE) {
            encoder = new DeflaterStream(stream);
        }

        if (encoder != null) {
            encoder.setLenient(this.lenient);
            encoder.setLevel(this.level);
        }

        return encoder;
    }

    public void writeOutput(boolean dispatch) throws ServiceException {
        try {
            // The encoder and its backing buffer are created on first use and reused until a
            // dispatching call closes the encoder.
            if (this.output == null) {
                if (this.buffer == null) {
                    this.buffer = new ByteArrayOutputStream();
                }
                this.output = this.createEncoder(this.buffer);
            }

            if (this.pending != null && this.pending.length > 0) {
                this.output.write(this.pending, 0, this.pending.length);
                this.pending = null;
            }
            // Flushing and closing the encoder completes the compressed stream, so its final bytes
            // reach the buffer before it is emitted. Without dispatch, only what the encoder has
            // already written is passed on.
            if (dispatch) {
                this.output.flush();
                this.output.close();
                this.output = null;
            }

            // Emits the buffer contents so far. The buffer is then dropped after a dispatch, or
            // emptied so the next call emits only new bytes.
            this.emitOutput(this.buffer.toByteArray());
            if (dispatch) {
                this.buffer = null;
            } else {
                this.buffer.reset();
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void processInput() throws ServiceException {
        try {
            // setup
            if (this.input == null) {
                this.input = new ByteQueueStream();
            }

            if (this.probe == null) {
                if (StreamCodec.MODE_GZIP == this.mode) {
                    this.probe = new GzipHeaderProbe();
                } else if (StreamCodec.MODE_ZLIB == this.mode) {
                    this.probe = new ZlibHeaderProbe();
                } else {
                    this.probe = new HeaderProbe();
                }
            }

            // skip the stream header
            if (!this.probe.isComplete()) {
                // The probe reports how many bytes of pending it used. While the header is still
                // incomplete, the whole chunk is dropped and nothing is decoded. Once it
                // completes, bytes from offset len onward are queued.
                int len = this.probe.consume(this.pending, 0, this.pending.length);
                if (!this.probe.isComplete()) {
                    this.pending = null;
                    return;
                }
                this.input.append(this.pending, len, this.pending.length);
                this.pending = null;
            }

            // append
            if (this.pending != null && this.pending.length > 0) {
                this.input.append(this.pending);
                this.pending = null;
            }

            // create the decoder
            if (this.reader == null) {
                this.reader = this.createDecoder(this.input);
                // Non-blocking, partial-input reading lets the decoder stop when the queue runs
                // dry, so a later call can resume with the next chunk.
                this.reader.setNonBlocking(true);
                this.reader.setPartialInput(true);
            }

            // read decoded data
            byte[] tmp = new byte[1048576];
            // Reads in 1 MiB chunks until the decoder reports nothing available or a read returns
            // no bytes.
            while (true) {
                if (this.reader.available() <= 0) {
                    break;
                }

                int len = this.reader.read(tmp, 0, tmp.length);
                if (len <= 0) {
                    break;
                }
                this.emitRange(tmp, 0, len);
            }
            this.input.compact();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void setInput(byte[] value) {
        this.pending = value;
    }

    private void emitOutput(byte[] data) {
        if (data != null && data.length > 0) {
            if (this.collecting) {
                this.byteArrays.add(data);
            }
            if (this.listener != null) {
                this.listener.onEncoded(data);
            }
        }
    }

    private void emitRange(byte[] data, int offset, int length) {
        if (data != null && data.length > 0 && length > 0) {
            // Copies exactly length bytes, because the read buffer in processInput is reused on
            // the next read.
            byte[] tmp = new byte[length];
            System.arraycopy(data, offset, tmp, 0, length);

            if (this.collecting) {
                this.byteArrays.add(tmp);
            }

            if (this.listener != null) {
                this.listener.onDecoded(tmp);
            }
        }
    }

    @Override
    public void onStatus(int code, String text) {
        if (this.listener != null) {
            this.listener.onStatus(code, text);
        }
    }

    public byte[] getOutput() {
        // Joins the chunks stored during the most recent compress or decompress, since each of
        // those clears the store first.
        return this.byteArrays.toByteArray();
    }

    public void compress() {
        try {
            // collecting is reset in finally, so a failure cannot leave later calls storing
            // chunks.
            this.collecting = true;
            this.byteArrays.clear();
            this.writeOutput(true);
        } finally {
            this.collecting = false;
        }
    }

    public void decompress() {
        try {
            this.collecting = true;
            this.byteArrays.clear();
            this.processInput();
        } finally {
            this.collecting = false;
        }
    }
}
