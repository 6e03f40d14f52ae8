package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Inflates zlib-compressed bytes.
public class InflaterHelper {
    public static byte[] inflate(byte[] data) {
        if (data == null) {
            return null;
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new ServiceException(1000, "The data is not complete zlib data.");
                }
                out.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            throw new ServiceException(e, 1000, "The data is not zlib data: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
