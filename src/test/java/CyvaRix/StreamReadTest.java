package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Streaming table reads (ReadMode=stream): RFCGETTABLE hands the query to SapQueryReader2, whose reader
// (ExceptionMerger) calls the stand-in SAP's Z_CDATA_STREAM_READ_TABLE; SAP sends the rows in packets of
// PageSize rows to the callback server the driver registers under CallBackProgramID, which SAP reaches through
// the SM59 destination CDATA_STREAM (program CDATA_STREAM_READ; stubs' sap-data.txt, table RFCDES). The page
// provider is asked once after each packet, so it counts the packets.
class StreamReadTest {
    private static final String STREAM = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;"
            + "Password=Down1oad;ReadMode=stream;ReadTableFunction=Z_CDATA_STREAM_READ_TABLE;"
            + "CallBackDestination=CDATA_STREAM;PageSize=3";
    // The connection whose callback server SAP reaches; the server stays registered between its reads.
    private static Connection2 conn;

    private static final class Packets implements PageProvider {
        int count;
        boolean stopped;

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public boolean isDone() {
            count++;
            return false;
        }

        @Override
        public void stop() {
            stopped = true;
        }
    }

    @BeforeAll
    static void connect() throws Exception {
        conn = new Connection2(STREAM + ";CallBackProgramID=CDATA_STREAM_READ");
    }

    // RFCGETTABLE on the query; "CARRID CONNID FLDATE" of each row pushed.
    private static List<String> read(Connection2 c, String sql, Packets packets) throws Exception {
        Map<String, Object> vars = new HashMap<>();
        vars.put("connection", c);
        vars.put("statestore", c.getContext());
        vars.put("query", QueryRequest.parse(sql, ParserContext.defaults()));
        vars.put("pageprovider", packets);
        ItemData args = new ItemData();
        new ItemWrapper(args).setWritable(true);
        List<String> rows = new ArrayList<>();
        new ExecutionContext(c.getConnectionString(), vars).call("sapadoRFCGetTable", args, (ctx, item) -> {
            RfcIterator row = new ItemWrapper(ItemData.copy(item, true));
            StringBuilder b = new StringBuilder();
            for (String column : new String[] {"carrid", "connid", "fldate"}) {
                Integer at = row.getColumnMap().get(column);
                if (at != null) {
                    b.append(b.length() > 0 ? " " : "").append(row.getRow().get(at));
                }
            }
            rows.add(b.toString());
        }, null, null);
        return rows;
    }

    @Test
    void allMatchingRowsArriveInPackets() throws Exception {
        Packets packets = new Packets();
        assertEquals(List.of("AA 0017 2025-01-15", "AA 0017 2025-02-15", "AA 0064 2025-01-20", "LH 0400 2025-01-10",
                "LH 0400 2025-02-10", "LH 0401 2025-01-12", "LH 2402 2025-03-01", "UA 0941 2025-01-18"),
                read(conn, "SELECT CARRID, CONNID, FLDATE FROM SFLIGHT WHERE CARRID <> 'SQ'", packets));
        assertEquals(3, packets.count);
        // The next read of the connection streams again through its callback server.
        assertEquals(List.of("LH 0401 2025-01-12"),
                read(conn, "SELECT CARRID, CONNID, FLDATE FROM SFLIGHT WHERE CARRID = 'LH' AND CONNID = '0401'", new Packets()));
    }

    @Test
    void rowLimitEndsTheStream() throws Exception {
        Packets packets = new Packets();
        assertEquals(List.of("AA 0017 2025-01-15", "AA 0017 2025-02-15", "AA 0064 2025-01-20", "LH 0400 2025-01-10"),
                read(conn, "SELECT CARRID, CONNID, FLDATE FROM SFLIGHT WHERE CARRID <> 'SQ' LIMIT 4", packets));
        assertEquals(2, packets.count);
        assertFalse(packets.stopped);
    }

    @Test
    void callbackTheProgramDoesNotHaveFails() throws Exception {
        assertEquals(5, read(conn, "SELECT CARRID FROM SCARR", new Packets()).size());
        // CDATA_STREAM leads to the first connection's program, which has no callback registered now.
        Connection2 misrouted = new Connection2(STREAM + ";CallBackProgramID=CDATA_STREAM_OTHER");
        Exception e = assertThrows(Exception.class, () -> read(misrouted, "SELECT CARRID FROM SCARR", new Packets()));
        StringBuilder messages = new StringBuilder();
        for (Throwable t = e; t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append('\n');
        }
        assertTrue(messages.toString().contains("CALL_FUNCTION_NOT_FOUND"), messages.toString());
        assertTrue(messages.toString().contains("Function module \"Z_CDATA_STREAM_READ_C"), messages.toString());
    }
}
