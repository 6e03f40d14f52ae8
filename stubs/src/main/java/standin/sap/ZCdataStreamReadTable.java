// Stand-in SAP system (not SAP code): Z_CDATA_STREAM_READ_TABLE, the custom read function of the driver's
// ReadMode=stream (the name the connection's ReadTableFunction gives). It selects through Z_CUSTOM_READ_TABLE
// (QUERY_TABLE, FIELDS, OPTIONS, ORDER_BY, ROWSKIPS, ROWCOUNT) and reports the row layout in FIELDS and
// REQUIRED_ROW_WIDTH; NO_DATA <> space stops there. Otherwise it calls CALLBACK_FM at the registered program of
// CALLBACK_DESTINATION with packets of FETCHSIZE rows (0: one packet): with ROW_WIDTH > 0 as lines of that width
// in the TABLES parameter E_TABLE (ROW_TOO_WIDE if the layout needs more), with ROW_WIDTH 0 as strings, the
// fields split by DELIMITER, in the importing table E_TABLE. It stops after the packet the program answers
// with EOP = 'X'. Errors of the call: CALL_FUNCTION_NOT_FOUND when the program has no CALLBACK_FM,
// COMMUNICATION_FAILURE when the destination leads to no registered program, SYSTEM_FAILURE when the callback
// raised an exception.
package standin.sap;

import java.util.List;

final class ZCdataStreamReadTable implements FunctionModule {
    static final String NAME = "Z_CDATA_STREAM_READ_TABLE";

    @Override
    public FmInterface signature() {
        return new FmInterface(NAME, "Read a table and stream its rows to a registered program")
                .importing("QUERY_TABLE", "CHAR 30", false, "Table read")
                .importing("NO_DATA", "CHAR 1", true, "If <> SPACE, only FIELDS and REQUIRED_ROW_WIDTH are filled")
                .importing("DELIMITER", "CHAR 1", true, "Field separator of string rows (ROW_WIDTH 0)")
                .importing("ROWSKIPS", "INT4", true, "Number of rows skipped")
                .importing("ROWCOUNT", "INT4", true, "Number of rows read (0: all)")
                .importing("FETCHSIZE", "INT4", true, "Rows per packet (0: one packet)")
                .importing("ROW_WIDTH", "INT4", true, "Width of a fixed row (0: string rows)")
                .importing("ORDER_BY", "STRG", true, "Sort order: field [ASCENDING|DESCENDING], ...")
                .importing("CALLBACK_DESTINATION", "CHAR 32", true, "RFC destination of the registered program")
                .importing("CALLBACK_FM", "CHAR 30", true, "Function module called with each packet")
                .exporting("REQUIRED_ROW_WIDTH", "INT4", "Width of a fixed row (0: a field has no fixed length)")
                .tables("OPTIONS", "RFC_DB_OPT", true, "Selection entries, \"WHERE clauses\" (in)")
                .tables("FIELDS", "RFC_DB_FLD", true, "Names (in) and structure (out) of fields read")
                .raising("TABLE_NOT_AVAILABLE", "TABLE_WITHOUT_DATA", "OPTION_NOT_VALID", "FIELD_NOT_VALID",
                        "NOT_AUTHORIZED", "DATA_BUFFER_EXCEEDED", "ROW_TOO_WIDE", "CALL_FUNCTION_NOT_FOUND",
                        "COMMUNICATION_FAILURE", "SYSTEM_FAILURE");
    }

    @Override
    public void execute(FmCall call) throws SapError {
        SapSystem sap = call.sap();
        int rowWidth = Math.max(0, call.getInt("ROW_WIDTH"));
        boolean metadataOnly = !call.get("NO_DATA").isEmpty();
        FmCall read = sap.newCall(call.logon(), RfcReadTable.CUSTOM);
        read.set("QUERY_TABLE", call.get("QUERY_TABLE"));
        for (Record f : call.table("FIELDS")) {
            read.appendRow("FIELDS").set("FIELDNAME", f.get("FIELDNAME"));
        }
        for (Record o : call.table("OPTIONS")) {
            read.appendRow("OPTIONS").set("TEXT", o.get("TEXT"));
        }
        read.set("ORDER_BY", call.get("ORDER_BY"));
        read.set("ROWSKIPS", call.get("ROWSKIPS"));
        read.set("ROWCOUNT", call.get("ROWCOUNT"));
        read.set("USE_ET_DATA_4_RETURN", "X");
        // Fixed rows have the fields side by side; string rows get the delimiter between them.
        if (!metadataOnly && rowWidth == 0) {
            read.set("DELIMITER", call.get("DELIMITER"));
        }
        read.set("NO_DATA", metadataOnly ? "X" : "");
        sap.execute(read);

        int required = 0;
        call.table("FIELDS").clear();
        for (Record f : read.table("FIELDS")) {
            call.table("FIELDS").add(f);
            required = Math.max(required, f.getInt("OFFSET") + f.getInt("LENGTH"));
        }
        call.set("REQUIRED_ROW_WIDTH", required);
        if (metadataOnly) {
            return;
        }
        if (rowWidth > 0 && rowWidth < required) {
            throw SapError.abap("ROW_TOO_WIDE", "The fields selected need " + required + " characters, ROW_WIDTH is " + rowWidth);
        }

        List<Record> lines = read.table("ET_DATA");
        int packet = call.getInt("FETCHSIZE") > 0 ? call.getInt("FETCHSIZE") : Math.max(1, lines.size());
        String destination = call.get("CALLBACK_DESTINATION");
        for (int start = 0; start < lines.size(); start += packet) {
            RemoteCall callback = new RemoteCall(call.get("CALLBACK_FM"));
            List<List<String>> rows = callback.table("E_TABLE");
            for (Record line : lines.subList(start, Math.min(lines.size(), start + packet))) {
                rows.add(List.of(line.get("LINE")));
            }
            try {
                Gateway.call(sap, destination, callback);
            } catch (SapError e) {
                if (e.getKind() == SapError.Kind.ABAP && signature().exceptions().contains(e.getKey())) {
                    throw e;
                }
                throw SapError.abap("SYSTEM_FAILURE", "Callback " + callback.function() + " raised " + e.getKey()
                        + (e.getText() == null ? "" : ": " + e.getText()));
            }
            if ("X".equals(callback.get("EOP"))) {
                return;
            }
        }
    }
}
