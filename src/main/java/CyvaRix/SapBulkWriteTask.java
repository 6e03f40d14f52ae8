/*
 * Sends a cursor's results to the client as packets: a header with the column count, one
 * definition per column, an EOF, the rows, an error packet if streaming failed, and a closing EOF.
 * emit runs writeData. It logs a ConversionException and answers it with a CONNECTOR_ERROR packet,
 * wraps any other failure in a RuntimeException, and closes the cursor in every case. count holds
 * the value that getResultCount returns.
 */
package CyvaRix;

import java.nio.charset.Charset;

final class SapBulkWriteTask extends Response {
    private final ServerSession context;
    private final OpenCursor data;
    private final boolean finalChunk;
    private final ProtocolListener callback;
    private long count;

    public SapBulkWriteTask(ProtocolListener callback, ServerSession context, OpenCursor data, boolean finalChunk) {
        super(context);
        this.context = context;

        this.callback = callback;
        this.data = data;
        this.finalChunk = finalChunk;

        this.count = 0;
    }

    @Override
    public void emit() throws RuntimeException {
        try {
            writeData(data, finalChunk, context.getCharset());
        } catch (ConversionException e) {
            if (callback != null) callback.log(0, context.getName(), ErrorText.of(e));

            new ErrorPacket(context, SqlError.CONNECTOR_ERROR.withMessage(ErrorText.of(e))).send();
        } catch (Exception e) {
            throw new RuntimeException(ErrorText.of(e), e);
        } finally {
            data.close();
        }
    }

    protected void writeData(OpenCursor data, boolean done, Charset charsetEncoding) throws Exception {
        Exception error = null;

        ByteSink output = context.getOutput();
        BinaryWriter byteCoder = new BinaryWriter();

        byte[] text = PacketWriter.writeHeader(byteCoder, context.getSequenceId(), data.getColumnCount());
        output.write(text, 0, text.length);

        // One BinaryWriter serves the header, every column and the EOF, so it is reset after each
        // packet is written.
        byteCoder.reset();

        PacketWriter.RowEncoder codeConverter = new PacketWriter.RowEncoder(charsetEncoding);
        for (int i = 0; i < data.getColumnCount(); i++) {
            ColumnMetadata row = data.getColumn(i);
            String identifier = data.getTableName();
            // With a schema, that column's schema name is used as the identifier in place of the
            // table name.
            if (data.hasSchema())
                identifier = data.getSchema().getColumns()[i].getName();

            byte[] bytes = PacketWriter.writeColumn(byteCoder, context.getSequenceId(), row, identifier, false, charsetEncoding);
            output.write(bytes, 0, bytes.length);

            byteCoder.reset();
        }

        byte[] dataTrunk = PacketWriter.writeEof(byteCoder, context.getSequenceId(), 0, context.getStatus(), done);
        output.write(dataTrunk, 0, dataTrunk.length);

        byteCoder.reset();

        int bufSize = context.getSession().settings.getInt(SettingKeys.BUFFER_SIZE, PacketWriter.DEFAULT_BUFFER_SIZE);
        RowBuffer rowBuffer = new RowBuffer(bufSize, context);

        if (data.isStreaming()) {
            // A streaming cursor is drained one buffer at a time while the session is active and
            // rows remain. A write error is logged and kept, and it stops the loop instead of
            // propagating.
            while (context.isActive() && data.hasMoreRows()) {
                rowBuffer.begin(context.getSequenceId());
                try {
                    PacketWriter.writeRows(rowBuffer, data, -1, charsetEncoding, codeConverter);
                } catch (Exception e) {
                    if (callback != null) callback.log(0, context.getName(), StringUtil.describeError(e));
                    error = e;
                    break;
                } finally {
                    output.write(rowBuffer.getBytes(), 0, rowBuffer.getLength());
                    rowBuffer.reset();
                    count += 1;
                }
            }
        } else {
            for (int i = 0; i < data.getRowCount(); i++) {
                rowBuffer.begin(context.getSequenceId());
                PacketWriter.writeRow(rowBuffer, data, i, charsetEncoding);
                output.write(rowBuffer.getBytes(), 0, rowBuffer.getLength());
                rowBuffer.reset();
            }
            // Each row goes out in its own buffer, so 5 rows mean 5 writes and a count of 5.
            count = data.getRowCount();
        }

        // A streaming error is reported in-band as a GENERAL_ERROR packet placed before the final
        // EOF, rather than thrown.
        if (error != null) {
            byte[] errorStream = PacketWriter.errorPacket(context.getSequenceId(),
                            SqlError.GENERAL_ERROR.withMessage(StringUtil.describeError(error)), context.getCharset());
            output.write(errorStream, 0, errorStream.length);
        }

        dataTrunk = PacketWriter.writeEof(byteCoder, context.getSequenceId(), 0, context.getStatus(), done);
        output.write(dataTrunk, 0, dataTrunk.length);
    }

    @Override
    public long getResultCount() {
        return this.count;
    }
}
