package CyvaRix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// 7-Zip AES-256 (06F10701): AES-256-CBC, the key SHA-256 over 2^cycles rounds of salt, UTF-16LE password
// and an 8-byte counter. Properties: cycles with salt/IV flags, their sizes, salt, IV. The encoder pads
// the data with zeros to the block size, as 7-Zip does; the archive keeps the real size.
class AesCoder extends StreamCoder {
    private static final int CYCLES = 19;
    private String password = "";

    public AesCoder(boolean encode) {
        super(116459265L, encode);
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    private Cipher cipher() throws IOException {
        try {
            int b0 = properties[0] & 0xFF;
            int b1 = properties.length > 1 ? properties[1] & 0xFF : 0;
            int saltSize = (b0 & 0xC0) == 0 ? 0 : ((b0 >> 7) & 1) + (b1 >> 4);
            int ivSize = (b0 & 0xC0) == 0 ? 0 : ((b0 >> 6) & 1) + (b1 & 0x0F);
            byte[] salt = Strings.copyRange(properties, 2, saltSize);
            byte[] iv = java.util.Arrays.copyOf(Strings.copyRange(properties, 2 + saltSize, ivSize), 16);
            byte[] pw = password.getBytes(StandardCharsets.UTF_16LE);
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] counter = new byte[8];
            for (long i = 0; i < 1L << (b0 & 0x3F); i++) {
                sha.update(salt);
                sha.update(pw);
                for (int k = 0; k < 8; k++) {
                    counter[k] = (byte) (i >>> (8 * k));
                }
                sha.update(counter);
            }
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(encode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(sha.digest(), "AES"), new IvParameterSpec(iv));
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException("7zAES: " + e.getMessage(), e);
        }
    }

    @Override
    protected OutputStream encoder(OutputStream out) throws IOException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        properties = new byte[18];
        properties[0] = (byte) (CYCLES | 0x40);
        properties[1] = 0x0F;
        System.arraycopy(iv, 0, properties, 2, 16);
        return new CipherOutputStream(out, cipher()) {
            private long count;

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                super.write(b, off, len);
                count += len;
            }

            @Override
            public void close() throws IOException {
                super.write(new byte[(int) ((16 - count % 16) % 16)]);
                super.close();
            }
        };
    }

    @Override
    protected InputStream decoder(InputStream in) throws IOException {
        return new CipherInputStream(in, cipher());
    }
}
