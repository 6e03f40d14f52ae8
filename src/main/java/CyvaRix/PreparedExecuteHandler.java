/*
 * Runs a prepared statement for a client command: it finds the statement by id, decodes the
 * parameter values from the packet's binary payload, executes the query with them, and returns
 * either an update result or a cursor-backed task that sends rows in binary form. Statement
 * metadata, including parameter types and any long data sent earlier, comes from the shared
 * statement cache.
 */
package CyvaRix;

import java.nio.charset.Charset;

final class PreparedExecuteHandler extends DatabaseCommandBase
{
    private final StatementCache statementCache;
    
    public PreparedExecuteHandler(final ServerSession connection, final ProtocolListener session, final StatementCache statementCache) {
        super(connection, session);
        this.statementCache = statementCache;
    }
    
    @Override
    public Response handle(final Command packet) throws Exception {
        this.session.log(2, this.connection.getName(), Command.commandName(packet.getOpcode()) + " " + packet.getStatementId());
        final long statementId = packet.getStatementId();
        final byte[] payload = packet.getPayload();
        final PreparedStatementInfo statement = this.statementCache.lookup(statementId);
        // An unknown id fails before any of the payload is read.
        if (statement == null) {
            throw ErrorFactory.create(new ErrorMessage(Messages.translate("No prepared SQL statement.")));
        }
        final BinaryReader reader = new BinaryReader(payload);
        final int length = statement.paramTypes.length;
        final Charset charset = this.connection.getCharset();
        final int charsetNumber = this.connection.getCharsetNumber();
        // types is the cached statement's own array, so types read from this packet are written
        // into the cache and reused by later executions of the statement that do not send them.
        final int[] types = statement.paramTypes;
        final Object[] values = new Object[length];
        // One byte and one int come before the null bitmap and are read only to move past them.
        reader.readByte();
        reader.readInt();
        if (length > 0) {
            // One bit per parameter, rounded up to whole bytes: 10 parameters take (10 + 7) / 8 =
            // 2 bytes, and parameter 9 is bit 1 of byte 1.
            final byte[] nullBitmap = reader.readBytes((length + 7) / 8);
            // parameter types are only sent when the bound-types flag is set
            if (reader.readByte() == 1) {
                for (int i = 0; i < length; ++i) {
                    types[i] = (reader.readShort() & 0x7FFF);
                }
            }
            for (int j = 0; j < length; ++j) {
                final boolean isNull = (nullBitmap[j / 8] & 1 << j % 8) > 0;
                // A value is read from the payload here only for parameters with no stored long
                // data; the others consume no payload bytes.
                if (statement.paramValues[j] == null) {
                    values[j] = (isNull ? null : SqlTypeMapper.readBinaryValue(types[j], reader, charset));
                }
            }
        }
        // append long data sent earlier for string/blob parameters
        for (int k = 0; k < length; ++k) {
            final byte[] longData = (byte[])statement.paramValues[k];
            if (longData != null) {
                final int type = types[k];
                // For types 15, 252, 253 and 254 the stored bytes are decoded with the
                // connection's charset number and appended to any value already in place.
                if (type == 15 || type == 252 || type == 253 || type == 254) {
                    final Object value = values[k];
                    final StringBuilder sb = new StringBuilder();
                    if (value != null) {
                        sb.append((String)value);
                    }
                    sb.append(TextDecoder.decode(longData, charsetNumber));
                    values[k] = sb.toString();
                }
            }
        }
        final ParamList parameters = new ParamList();
        for (int l = 0; l < length; ++l) {
            // Parameters are named by position, starting at "1".
            parameters.add(new ParamValue("" + (l + 1), values[l]));
        }
        final ResultCursor cursor = this.getDatabase(statement.database).executeStatement(statement.query, parameters);
        if (!statement.query.isQuery()) {
            try {
                // The update count is read before the finally block closes the cursor.
                return new UpdateResult(this.connection, new OkResponse(cursor.getUpdateCount(), 0, 0, ""), false);
            }
            finally {
                try {
                    cursor.close();
                }
                catch (Exception ex2) {}
            }
        }
        try {
            final ColumnMetadata[] columns = ColumnReader.readColumns(cursor.getMetaData());
            // On success the cursor passes to the open cursor and the returned task; only a
            // failure while building them closes it here.
            final OpenCursor openCursor = new OpenCursor(statement.database, columns, cursor);
            openCursor.setBinary(true);
            return new SapBulkWriteTask(this.session, this.connection, openCursor, false);
        }
        catch (Exception ex) {
            if (cursor != null) {
                try {
                    cursor.close();
                }
                catch (Exception ex2) {}
            }
            throw ex;
        }
    }
}
