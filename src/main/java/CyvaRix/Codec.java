package CyvaRix;

import java.util.Base64;
import java.util.HexFormat;

// The text encoding engine of CodecUtil: run(1) decodes the input, run(2) encodes it.
// Formats: 1 base64, 3 URL (encoding only; flag 2 writes a space as %20, else +), 8 hex, 14 base64url (no padding).
class Codec {
    private byte[] input = CryptoConfiguration.emptyBytes;
    private byte[] result = CryptoConfiguration.emptyBytes;
    private int format = 1;
    private boolean lowerCase;
    private boolean wrapped;
    private int flags;

    public Codec(Object listener, Object owner) {
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
    }

    // Base64 output in lines of 76 characters.
    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setInput(byte[] data, int offset, int length) {
        input = Strings.copyRange(data, offset, length);
    }

    public void run(int mode) {
        result = CryptoConfiguration.emptyBytes;
        String text = Strings.toText(input);
        try {
            if (format == 8) {
                HexFormat hex = lowerCase ? HexFormat.of() : HexFormat.of().withUpperCase();
                result = mode == 2 ? Strings.toBytes(hex.formatHex(input)) : HexFormat.of().parseHex(text.trim());
            } else if (format == 1 || format == 14) {
                if (mode == 2) {
                    Base64.Encoder enc = format == 14 ? Base64.getUrlEncoder().withoutPadding()
                            : wrapped ? Base64.getMimeEncoder() : Base64.getEncoder();
                    result = enc.encode(input);
                } else {
                    result = format == 14 ? Base64.getUrlDecoder().decode(text.trim()) : Base64.getMimeDecoder().decode(input);
                }
            } else if (format == 3 && mode == 2) {
                StringBuilder url = new StringBuilder();
                for (byte b : input) {
                    char c = (char) (b & 0xff);
                    if (c < 128 && (Character.isLetterOrDigit(c) || "-_.*".indexOf(c) >= 0)) {
                        url.append(c);
                    } else if (c == ' ' && (flags & 2) == 0) {
                        url.append('+');
                    } else {
                        url.append(String.format("%%%02X", b & 0xff));
                    }
                }
                result = Strings.toBytes(url.toString());
            } else {
                throw new ServiceException(500, "Unsupported encoding format: " + format);
            }
        } catch (IllegalArgumentException e) {
            throw new ServiceException(502, "Invalid encoded data: " + e.getMessage());
        }
    }

    // The result, cleared for the next run.
    public byte[] takeBytes() {
        byte[] r = result;
        result = CryptoConfiguration.emptyBytes;
        return r;
    }
}
