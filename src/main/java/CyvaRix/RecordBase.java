package CyvaRix;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

// An ASN.1 record with numbered slots, and the elements in them. A record is a constructed element whose
// identifier is set by number (setType(encodeNumber(n))) and class (setTagClass, e.g. 192 PRIVATE); slot i
// is written as [i] EXPLICIT around its element. Elements come from the encode* helpers.
class RecordBase {
    private byte[] identifier = {0x30};
    private byte[] content;
    private final TreeMap<Integer, RecordBase> slots = new TreeMap<>();

    protected RecordBase() {
    }

    private RecordBase(int tag, byte[] content) {
        this.identifier = new byte[] {(byte) tag};
        this.content = content;
    }

    // The identifier octets of a constructed element with this tag number.
    protected static byte[] encodeNumber(long number) {
        if (number < 31) {
            return new byte[] {(byte) (0x20 | number)};
        }
        ByteArrays b = new ByteArrays(8);
        b.add((byte) 0x3F);
        for (int s = (63 - Long.numberOfLeadingZeros(number)) / 7 * 7; s > 0; s -= 7) {
            b.add((byte) (0x80 | (number >>> s) & 0x7F));
        }
        b.add((byte) (number & 0x7F));
        return b.toByteArray();
    }

    protected void setType(byte[] identifier) {
        this.identifier = identifier.clone();
    }

    protected void setTagClass(int tagClass) {
        identifier[0] = (byte) ((identifier[0] & 0x3F) | (tagClass & 0xC0));
    }

    // The first identifier octet.
    public int getTag() {
        return identifier[0] & 0xFF;
    }

    public RecordBase getField(int index) {
        return slots.get(index);
    }

    // Sets slot index; null clears it.
    public void storeAt(RecordBase value, int index) {
        if (value == null) {
            slots.remove(index);
        } else {
            slots.put(index, value);
        }
    }

    protected boolean flagAt(int index) {
        return slots.containsKey(index);
    }

    protected static RecordBase encodeLong(long value) {
        return new RecordBase(0x02, BigInteger.valueOf(value).toByteArray());
    }

    protected static RecordBase encodeInt(int value) {
        return encodeLong(value);
    }

    protected static RecordBase encodeBool(boolean value) {
        return new RecordBase(0x01, new byte[] {(byte) (value ? 0xFF : 0)});
    }

    protected static RecordBase encodeBytes(byte[] value) {
        return new RecordBase(0x04, value.clone());
    }

    protected static RecordBase encodeString(String value) {
        return new RecordBase(0x0C, value.getBytes(StandardCharsets.UTF_8));
    }

    // A key as a BMPString.
    protected static RecordBase encodeKey(String value) {
        return new RecordBase(0x1E, value.getBytes(StandardCharsets.UTF_16BE));
    }

    protected static RecordBase encodeName(String value) {
        return encodeString(value);
    }

    protected static long readLong(RecordBase field, long defaultValue) {
        return field == null || field.content == null ? defaultValue : new BigInteger(field.content).longValue();
    }

    protected static int readInt(RecordBase field) {
        return (int) readLong(field, 0L);
    }

    protected static boolean readBool(RecordBase field, boolean defaultValue) {
        return field == null || field.content == null || field.content.length == 0 ? defaultValue : field.content[0] != 0;
    }

    protected static String stringOr(RecordBase field, String defaultValue) {
        return field == null ? defaultValue : field.getText(false);
    }

    // The content as text: UTF-16 for a BMPString or when unicode, else UTF-8.
    public String getText(boolean unicode) {
        return new String(contentBytes(), unicode || getTag() == 0x1E ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
    }

    // The content octets as they are, one char each.
    public String getRawText() {
        return Strings.toText(contentBytes());
    }

    private byte[] contentBytes() {
        if (content != null) {
            return content;
        }
        ProtoWriter w = new ProtoWriter();
        for (Map.Entry<Integer, RecordBase> e : slots.entrySet()) {
            w.write(0xA0 | e.getKey(), e.getValue().encode());
        }
        return w.toByteArray();
    }

    public byte[] encode() {
        ProtoWriter w = new ProtoWriter();
        w.write(0, contentBytes());
        byte[] tlv = w.toByteArray();
        byte[] out = new byte[identifier.length + tlv.length - 1];
        System.arraycopy(identifier, 0, out, 0, identifier.length);
        System.arraycopy(tlv, 1, out, identifier.length, tlv.length - 1);
        return out;
    }

    // Reads the record or element from its encoding.
    public void decode(byte[] encoded) {
        int idLength = 1;
        if ((encoded[0] & 0x1F) == 0x1F) {
            while ((encoded[idLength++] & 0x80) != 0) {
                // high tag number octets
            }
        }
        identifier = Strings.copyRange(encoded, 0, idLength);
        slots.clear();
        content = null;
        ProtoReader r = new ProtoReader(encoded);
        if ((encoded[0] & 0x20) == 0) {
            content = r.readBytes();
            return;
        }
        r.enter(-1);
        while (r.hasMore()) {
            int index = r.peekTag() & 0x1F;
            r.enter(-1);
            RecordBase field = new RecordBase();
            field.decode(r.readElement());
            slots.put(index, field);
            r.leave();
        }
        r.leave();
    }
}
