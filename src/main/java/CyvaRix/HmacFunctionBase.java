package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// A keyed hash of text: sign(data, {key}) gives the HMAC of the data's UTF-8 bytes as lowercase hex.
public abstract class HmacFunctionBase {
    public enum Algorithm {
        HmacSHA256
    }

    public abstract String sign(String data, String[] key) throws ConversionException;

    // apply({data, key}).
    public String apply(String[] args) throws ConversionException {
        if (args == null || args.length != 2) {
            throw new ConversionException(StringUtil.nameOf(this), "The data and the key are required.");
        }
        return sign(args[0], new String[] {args[1]});
    }

    public String compute(String data, String[] key, Algorithm algorithm) throws ConversionException {
        if (data == null || key == null || key.length == 0 || key[0] == null) {
            throw new ConversionException(StringUtil.nameOf(this), "The data and the key are required.");
        }
        try {
            Mac mac = Mac.getInstance(algorithm.name());
            mac.init(new SecretKeySpec(key[0].getBytes(StandardCharsets.UTF_8), algorithm.name()));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ConversionException(algorithm.name() + " failed: " + e.getMessage(), e);
        }
    }
}
