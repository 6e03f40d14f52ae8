package CyvaRix;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

// Raw inflate for ContentDecoder; bad data fails with the component's error.
class ModernInflater extends Inflater {
    public ModernInflater() {
        super(true);
    }

    @Override
    public int inflate(byte[] output, int off, int len) {
        try {
            return super.inflate(output, off, len);
        } catch (DataFormatException e) {
            throw new ServiceException(102, "Invalid compressed data: " + e.getMessage());
        }
    }
}
