package CyvaRix;

import java.util.PriorityQueue;

// A length-limited canonical Huffman code for DEFLATE: build() turns the frequencies into code lengths
// and codes; writeTree writes the lengths (3 bits each, in the code length alphabet's order for the
// 19-symbol tree) and keeps the writer for writeSymbol.
class HuffmanTree {
    private static final int[] LENGTH_ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
    protected byte[] codeLengths;
    protected int[] frequencies;
    private final int maxLength;
    private int[] codes;
    private BitWriter writer;

    public HuffmanTree(int size, int maxLength) {
        this.codeLengths = new byte[size];
        this.frequencies = new int[size];
        this.maxLength = maxLength;
    }

    public void build() {
        int n = frequencies.length;
        PriorityQueue<int[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
        int[] parent = new int[2 * n];
        int next = n;
        for (int i = 0; i < n; i++) {
            if (frequencies[i] > 0) {
                queue.add(new int[] {frequencies[i], i});
            }
        }
        java.util.Arrays.fill(codeLengths, (byte) 0);
        if (queue.size() == 1) {
            codeLengths[queue.peek()[1]] = 1;
        }
        while (queue.size() > 1) {
            int[] a = queue.poll();
            int[] b = queue.poll();
            parent[a[1]] = next;
            parent[b[1]] = next;
            queue.add(new int[] {a[0] + b[0], next++});
        }
        for (int i = 0; i < n && next > n; i++) {
            if (frequencies[i] > 0) {
                int len = 0;
                for (int p = i; p != next - 1; p = parent[p]) {
                    len++;
                }
                codeLengths[i] = (byte) Math.min(len, maxLength);
            }
        }
        limitLengths();
        assignCodes();
    }

    // Clamped lengths may break the Kraft sum: lengthen the shortest codes until it holds again.
    private void limitLengths() {
        long kraft = 0;
        for (byte l : codeLengths) {
            kraft += l > 0 ? 1L << (maxLength - l) : 0;
        }
        while (kraft > 1L << maxLength) {
            int best = -1;
            for (int i = 0; i < codeLengths.length; i++) {
                if (codeLengths[i] > 0 && codeLengths[i] < maxLength && (best < 0 || codeLengths[i] > codeLengths[best])) {
                    best = i;
                }
            }
            kraft -= 1L << (maxLength - codeLengths[best] - 1);
            codeLengths[best]++;
        }
    }

    private void assignCodes() {
        int[] countPerLength = new int[maxLength + 1];
        for (byte l : codeLengths) {
            countPerLength[l]++;
        }
        countPerLength[0] = 0;
        int[] nextCode = new int[maxLength + 2];
        for (int len = 1, code = 0; len <= maxLength; len++) {
            code = (code + countPerLength[len - 1]) << 1;
            nextCode[len] = code;
        }
        codes = new int[codeLengths.length];
        for (int i = 0; i < codeLengths.length; i++) {
            if (codeLengths[i] > 0) {
                codes[i] = nextCode[codeLengths[i]]++;
            }
        }
    }

    public void writeTree(BitWriter bitWriter) {
        writer = bitWriter;
        if (codes == null) {
            build();
        }
        for (int i = 0; i < codeLengths.length; i++) {
            int symbol = codeLengths.length == LENGTH_ORDER.length ? LENGTH_ORDER[i] : i;
            writer.writeBits(codeLengths[symbol], 3);
        }
    }

    // The symbol's code, most significant bit first as DEFLATE sends Huffman codes.
    public void writeSymbol(int symbol) {
        int len = codeLengths[symbol];
        writer.writeBits(Integer.reverse(codes[symbol]) >>> (32 - len), len);
    }
}
