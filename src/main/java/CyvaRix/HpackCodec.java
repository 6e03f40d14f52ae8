package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

// The HPACK Huffman code (RFC 7541 Appendix B). The code is canonical, so the code lengths of the 256
// octets and EOS define it: one letter a length, 'a' = 5 bits ... 'z' = 30 bits.
final class HpackCodec {
    private static final String LENGTHS = "isxxxxxxxtzxxzxxxxxxxxzxxxxxxxxxbffhibdgffdgdbbbaaabbbbbbbcdkbhfibcccccccccc"
            + "ccccccccccccdcdioijbkabababbbaccbbbabcbaabccccckgjixprpprrrsrssssststtrstssssqrsrsstrqprrssqsrrtqrss"
            + "qqrqsrssprrrsrrsvvporsruvvvwwvtuoqvwwvwtqqvvxwwwptpqrqqsrruuttvsvwvvwwwwwxwwwwwvz";
    private static final int[] LEN = new int[257];
    private static final int[] CODE = new int[257];
    private static final int[] SORTED = new int[257];
    private static final int[] FIRST_CODE = new int[31];
    private static final int[] FIRST_INDEX = new int[31];
    private static final int[] COUNT = new int[31];

    static {
        for (int i = 0; i < 257; i++) {
            LEN[i] = LENGTHS.charAt(i) - 'a' + 5;
            COUNT[LEN[i]]++;
        }
        int code = 0;
        int index = 0;
        for (int len = 1; len <= 30; len++) {
            FIRST_CODE[len] = code;
            FIRST_INDEX[len] = index;
            for (int s = 0; s < 257; s++) {
                if (LEN[s] == len) {
                    CODE[s] = code++;
                    SORTED[index++] = s;
                }
            }
            code <<= 1;
        }
    }

    private HpackCodec() {
    }

    // The UTF-8 bytes of s, Huffman coded and padded with the most significant bits of EOS.
    public static byte[] encode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long bits = 0;
        int count = 0;
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int sym = b & 0xFF;
            bits = bits << LEN[sym] | CODE[sym];
            count += LEN[sym];
            while (count >= 8) {
                out.write((int) (bits >>> (count - 8)));
                count -= 8;
            }
        }
        if (count > 0) {
            out.write((int) (bits << (8 - count) | 0xFF >>> count));
        }
        return out.toByteArray();
    }

    public static String decode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int code = 0;
        int len = 0;
        for (byte b : data) {
            for (int bit = 7; bit >= 0; bit--) {
                code = code << 1 | (b >> bit & 1);
                len++;
                if (code >= FIRST_CODE[len] && code - FIRST_CODE[len] < COUNT[len]) {
                    int sym = SORTED[FIRST_INDEX[len] + code - FIRST_CODE[len]];
                    if (sym == 256) {
                        throw new ServiceException(1, "COMPRESSION_ERROR: EOS in a Huffman coded string.");
                    }
                    out.write(sym);
                    code = 0;
                    len = 0;
                } else if (len == 30) {
                    throw new ServiceException(1, "COMPRESSION_ERROR: invalid Huffman code.");
                }
            }
        }
        if (len > 7 || code != (1 << len) - 1) {
            throw new ServiceException(1, "COMPRESSION_ERROR: invalid Huffman padding.");
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
