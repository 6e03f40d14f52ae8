package CyvaRix;

import java.nio.charset.Charset;

// Encodes the server's MySQL packets (4.1 protocol): OK, ERR, EOF, column definitions and rows.
public final class PacketWriter {
    public static final int DEFAULT_BUFFER_SIZE = 65536;
    // Scramble bytes stay below this value (printable, never NUL).
    public static final int SEED_LIMIT = 127;
    public static final int STATUS_IN_TRANS = 0x0001;
    public static final int STATUS_AUTOCOMMIT = 0x0002;
    public static final int STATUS_MORE_RESULTS = 0x0008;

    private PacketWriter() {
    }

    public static byte[] errorPacket(byte sequence, SqlError error, Charset charset) {
        BinaryWriter w = new BinaryWriter();
        w.writeByte(0xFF);
        w.writeShort(error.getCode());
        w.writeByte('#');
        w.writeBytes(error.getState().getBytes(charset));
        w.writeBytes(StringUtil.defaultIfEmpty(error.getMessage(), "").getBytes(charset));
        return Packet.frame(sequence, w.toByteArray());
    }

    public static byte[] okPacket(byte sequence, OkResponse ok, boolean moreResults, Charset charset) {
        BinaryWriter w = new BinaryWriter();
        w.writeByte(0);
        w.writeLength(Math.max(ok.affectedRows, 0));
        w.writeLength(ok.insertId);
        w.writeShort(status(ok.status, moreResults));
        w.writeShort(0);
        w.writeBytes(StringUtil.defaultIfEmpty(ok.info, "").getBytes(charset));
        return Packet.frame(sequence, w.toByteArray());
    }

    // The status flags: autocommit unless in a transaction, more results when told.
    private static int status(int status, boolean moreResults) {
        int autocommit = (status & STATUS_IN_TRANS) == 0 ? STATUS_AUTOCOMMIT : 0;
        return status | autocommit | (moreResults ? STATUS_MORE_RESULTS : 0);
    }

    private static byte[] frame(BinaryWriter w, byte sequence) {
        byte[] bytes = Packet.frame(sequence, w.toByteArray());
        w.reset();
        return bytes;
    }

    // The first packet of a result set: its column count.
    public static byte[] writeHeader(BinaryWriter w, byte sequence, int columnCount) {
        w.writeLength(columnCount);
        return frame(w, sequence);
    }

    // A column definition; a FIELD_LIST reply adds the (empty) default value.
    public static byte[] writeColumn(BinaryWriter w, byte sequence, ColumnMetadata column, String table,
            boolean fieldList, Charset charset) {
        int type = SqlTypeMapper.toMysqlTypeCode(column.dataType);
        String tableName = StringUtil.defaultIfEmpty(table, "");
        for (String text : new String[] { "def", "", tableName, tableName, column.name, column.name }) {
            LengthEncodedString.write(w, text, charset);
        }
        w.writeByte(0x0C);
        // text in utf8mb4, its length in bytes (4 a character); other columns binary (63), their display length
        // (a DECIMAL's counts its sign and point)
        w.writeShort(type == 253 ? Charsets.DEFAULT_NUMBER : 63);
        w.writeInt(Math.max(column.length, 0) * (type == 253 ? 4 : 1) + (type == 0 ? (column.scale > 0 ? 2 : 1) : 0));
        w.writeByte(type);
        w.writeShort(column.nullable ? 0 : 1);
        w.writeByte(type == 0 || type == 4 || type == 5 ? Math.max(column.scale, 0) : 0);
        w.writeShort(0);
        if (fieldList) {
            w.writeByte(0xFB);
        }
        return frame(w, sequence);
    }

    public static byte[] writeEof(BinaryWriter w, byte sequence, int warnings, int status, boolean moreResults) {
        w.writeByte(0xFE);
        w.writeShort(warnings);
        w.writeShort(status(status, moreResults));
        return frame(w, sequence);
    }

    // The cursor's current row and the rows after it, while the buffer has room (max rows when max >= 0).
    public static void writeRows(RowBuffer buffer, OpenCursor data, int max, Charset charset, RowEncoder encoder) {
        encoder.encode(buffer, data);
        for (int n = 1; (max < 0 || n < max) && buffer.hasRoom() && data.hasMoreRows(); n++) {
            buffer.begin(buffer.nextSequence());
            encoder.encode(buffer, data);
        }
    }

    public static void writeRow(RowBuffer buffer, OpenCursor data, int index, Charset charset) {
        data.moveTo(index);
        new RowEncoder(charset).encode(buffer, data);
    }

    // Writes a row as text (each value a length-encoded string, NULL as FB) or, for a binary result, as
    // the 00 header, the NULL bitmap and the values in their binary forms.
    public static final class RowEncoder {
        private final Charset charset;

        public RowEncoder(Charset charset) {
            this.charset = charset;
        }

        public void encode(BinaryWriter w, OpenCursor data) {
            int count = data.getColumnCount();
            try {
                if (!data.isBinary()) {
                    for (int i = 0; i < count; i++) {
                        String text = data.getText(SqlTypeMapper.toMysqlTypeCode(data.getColumn(i).dataType), i);
                        if (text == null) {
                            w.writeByte(0xFB);
                        } else {
                            LengthEncodedString.write(w, text, charset);
                        }
                    }
                    return;
                }
                w.writeByte(0);
                byte[] nulls = new byte[(count + 9) / 8];
                for (int i = 0; i < count; i++) {
                    if (data.getValue(i) == null) {
                        nulls[(i + 2) / 8] |= (byte) (1 << ((i + 2) % 8));
                    }
                }
                w.writeBytes(nulls);
                for (int i = 0; i < count; i++) {
                    SqlTypeMapper.writeBinaryValue(SqlTypeMapper.toMysqlTypeCode(data.getColumn(i).dataType), w,
                            charset, i, data);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw ErrorFactory.wrap(e);
            }
        }
    }
}
