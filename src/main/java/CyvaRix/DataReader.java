package CyvaRix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// A big-endian reader with the 24-bit integers of HTTP/2 frame headers.
class DataReader extends DataInputStream {
    public DataReader(InputStream in) {
        super(in);
    }

    public int readInt24() throws IOException {
        return readUnsignedByte() << 16 | readUnsignedByte() << 8 | readUnsignedByte();
    }
}
