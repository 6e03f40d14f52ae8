package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// Row packets gathered up to about its size before they are written; begin starts each packet.
public class RowBuffer extends BinaryWriter {
    private final int size;
    private final ServerSession context;
    private final List<Integer> starts = new ArrayList<>();

    public RowBuffer(int size, ServerSession context) {
        this.size = size;
        this.context = context;
    }

    public void begin(byte sequence) {
        starts.add(getLength());
        writeInt(sequence << 24);
    }

    public byte nextSequence() {
        return context.getSequenceId();
    }

    public boolean hasRoom() {
        return getLength() < size;
    }

    // The packets, each with its payload length.
    public byte[] getBytes() {
        byte[] bytes = toByteArray();
        for (int i = 0; i < starts.size(); i++) {
            int start = starts.get(i);
            int end = i + 1 < starts.size() ? starts.get(i + 1) : bytes.length;
            int length = end - start - 4;
            bytes[start] = (byte) length;
            bytes[start + 1] = (byte) (length >> 8);
            bytes[start + 2] = (byte) (length >> 16);
        }
        return bytes;
    }

    @Override
    public void reset() {
        super.reset();
        starts.clear();
    }
}
