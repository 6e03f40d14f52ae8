package CyvaRix;

import java.util.Random;

// Makes the random bytes a client scrambles its password with (mysql_native_password).
public class ScrambleGenerator {
    public static final int SEED_LENGTH = 20;

    private final ScrambleListener listener;
    private Random source = new java.security.SecureRandom();
    private byte[] scramble = new byte[0];

    public ScrambleGenerator(ScrambleListener listener) {
        this.listener = listener;
    }

    public void setSource(Random source) {
        if (source != null) {
            this.source = source;
        }
    }

    // length bytes from 1 to limit - 1; the first eight of them as a number.
    public long generateSeed(int length, int limit) {
        scramble = new byte[length];
        long seed = 0;
        for (int i = 0; i < length; i++) {
            scramble[i] = (byte) (1 + source.nextInt(limit - 1));
            if (i < 8) {
                seed = seed << 8 | scramble[i];
            }
        }
        listener.onMessage("A scramble was made.", length + " bytes");
        return seed;
    }

    public byte[] getScramble() {
        return scramble;
    }
}
