package CyvaRix;

import java.nio.charset.Charset;

final class SapBulkWriteTask extends BaseWriteTask {
    private final BulkData data;
    private final boolean finalChunk;
    private final ErrorCallback callback;
    private long count;

    public SapBulkWriteTask(ErrorCallback callback, TaskContext context, BulkData data, boolean finalChunk) {
        super(context);

        this.callback = callback;
        this.data = data;
        this.finalChunk = finalChunk;

        this.count = 0;
    }

    @Override
    public void run() throws RuntimeException {
        try {
            writeData(data, finalChunk, context.getCharset());
        } catch (ConversionException e) {
            if (callback != null) callback.onError(0, context.getRequestId(), ErrorUtil.describe(e));

            new ErrorPacket(context, ErrorCodes.CONNECTOR_ERROR.withMessage(ExceptionText.getMessage(e))).send();
        } catch (Exception e) {
            throw new RuntimeException(ExceptionText.getMessage(e), e);
        } finally {
            data.close();
        }
    }

    protected void writeData(BulkData data, boolean done, Charset charsetEncoding) throws Exception {
        Exception error = null;

        ChunkOutput output = context.getOutput();
        ByteStream byteCoder = new ByteStream();

        byte[] text = PacketWriter.writeHeader(byteCoder, context.getSequence(), data.getColumnCount(), null);
        output.write(text, 0, text.length);

        byteCoder.reset();

        PacketWriter.RowEncoder codeConverter = new PacketWriter.RowEncoder(charsetEncoding);
        for (int i = 0; i < data.getColumnCount(); i++) {
            TableRow row = data.getColumn(i);
            String identifier = data.getTableName();
            if (data.hasSchema())
                identifier = data.getSchema().getColumns()[i].getName();

            byte[] bytes = PacketWriter.writeColumn(byteCoder, context.getSequence(), row, identifier, false, charsetEncoding);
            output.write(bytes, 0, bytes.length);

            byteCoder.reset();
        }

        byte[] dataTrunk = PacketWriter.writeEof(byteCoder, context.getSequence(), 0, 0, done);
        output.write(dataTrunk, 0, dataTrunk.length);

        byteCoder.reset();

        int bufSize = context.getSession().settings.getInt(SettingKeys.BUFFER_SIZE, PacketWriter.DEFAULT_BUFFER_SIZE);
        RowBuffer rowBuffer = new RowBuffer(bufSize, context);

        if (data.isStreaming()) {
            while (context.isActive() && data.hasMoreRows()) {
                rowBuffer.begin(context.getSequence());
                try {
                    PacketWriter.writeRows(rowBuffer, data, -1, charsetEncoding, codeConverter);
                } catch (Exception e) {
                    if (callback != null) callback.onError(0, context.getRequestId(), StringUtil.describeError(e));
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
                rowBuffer.begin(context.getSequence());
                PacketWriter.writeRow(rowBuffer, data, i, charsetEncoding);
                output.write(rowBuffer.getBytes(), 0, rowBuffer.getLength());
                rowBuffer.reset();
            }
            count = data.getRowCount();
        }

        if (error != null) {
            byte[] errorStream = PacketWriter.writeError(context.getSequence(),
                            new ErrorCodes(1049, "42000", StringUtil.describeError(error)), context.getCharset());
            output.write(errorStream, 0, errorStream.length);
        }

        dataTrunk = PacketWriter.writeEof(byteCoder, context.getSequence(), 0, 0, done);
        output.write(dataTrunk, 0, dataTrunk.length);
    }

    @Override
    public long getRowCount() {
        return this.count;
    }
}
