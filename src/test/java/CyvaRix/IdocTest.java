package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.sap.IdocStore;

// IDocs of the stand-in SAP's type ZFLIGHT01 (Z1FLHDR with Z1FLDAT under it, Z1FLTXT), sent with IdocDocument
// and read with IdocParser over JCo.
class IdocTest {
    private static <T extends StreamQuery> T connect(T client) {
        client.processConfig("LimitDestinationCount=true");
        SessionInfo session = new SessionInfo();
        client.setConnection(session);
        session.setConnectionMode(4);
        session.setClient("001");
        session.setUser("DEVELOPER");
        session.setPassword("Down1oad");
        session.setHost("localhost");
        client.connect();
        return client;
    }

    private static String resource(String name) throws Exception {
        return Path.of(IdocTest.class.getResource("/idoc/" + name).toURI()).toString();
    }

    // A new segment of the loaded type, with field values given as name, value, ...
    private static LayoutNode segment(IdocDocument doc, String type, String... fields) {
        LayoutNode node = new LayoutNode();
        doc.resolveRecord(type).copyTo(node);
        for (int i = 0; i < fields.length; i += 2) {
            node.setFieldValue(fields[i], fields[i + 1]);
        }
        return node;
    }

    // The segments the stand-in keeps under an IDoc number: type, number, parent number, data.
    private static List<String> kept(String number) {
        return IdocStore.segments(number).stream()
                .map(r -> r.get("SEGNAM") + " " + r.get("SEGNUM") + " " + r.get("PSGNUM") + " " + r.get("SDATA")).toList();
    }

    // The parsed tree: each segment with its filled fields and its children.
    private static String tree(LayoutNode node) {
        List<String> parts = new ArrayList<>();
        for (Object f : node.getFields()) {
            SegmentField field = (SegmentField) f;
            if (!field.getValue().isEmpty()) {
                parts.add(field.getName() + "=" + field.getValue());
            }
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            parts.add(tree(node.getChild(i)));
        }
        return node.getName() + "(" + String.join(", ", parts) + ")";
    }

    @Test
    void sendsIdocByTrfcAndSingle() {
        IdocDocument doc = connect(new IdocDocument(null, null));
        try {
            doc.setDocType("ZFLIGHT01", "");
            doc.getControl().setIdoctyp("ZFLIGHT01");
            doc.getControl().setMestyp("ZFLIGHT");
            LayoutNode header = segment(doc, "Z1FLHDR", "CARRID", "LH", "CONNID", "400", "CITYFROM", "FRANKFURT",
                    "CITYTO", "NEW YORK");
            header.addChild(segment(doc, "Z1FLDAT", "FLDATE", "20250110", "PRICE", "666.00", "CURRENCY", "EUR"));
            doc.addRecord(header);
            doc.addRecord(segment(doc, "Z1FLTXT", "TDLINE", "Winter schedule"));
            List<String> expected = List.of(
                    "Z1FLHDR 000001 000000 LH 0400FRANKFURT           NEW YORK",
                    "Z1FLDAT 000002 000001 20250110666.00          EUR",
                    "Z1FLTXT 000003 000000 Winter schedule");

            int before = IdocStore.numbers().size();
            doc.setTransferMode(0);
            doc.send();
            List<String> numbers = IdocStore.numbers();
            assertEquals(before + 1, numbers.size());
            assertEquals(expected, kept(numbers.get(before)));

            doc.setTransferMode(1);
            doc.send();
            // The driver gives the number (NUMC 16) without its leading zeros.
            String number = String.format("%016d", Long.parseLong(doc.getControl().getDocnum()));
            assertEquals(List.of(numbers.get(before), number), IdocStore.numbers().subList(before, before + 2));
            assertEquals(expected, kept(number));
        } finally {
            doc.disconnect();
        }
    }

    @Test
    void flatFileAndXmlParseToTheSameTree() throws Exception {
        IdocParser parser = connect(new IdocParser(null, null));
        try {
            parser.setDocType("ZFLIGHT01", "");
            parser.setImportFormat(2);
            parser.setInputFileName(resource("zflight01.txt"));
            parser.parse();
            String flat = tree(parser.root);
            assertEquals("root(Z1FLHDR(CARRID=LH, CONNID=0400, CITYFROM=FRANKFURT, CITYTO=NEW YORK, "
                    + "Z1FLDAT(FLDATE=20250110, PRICE=666.00, CURRENCY=EUR), "
                    + "Z1FLDAT(FLDATE=20250210, PRICE=620.00, CURRENCY=EUR)), Z1FLTXT(TDLINE=Winter schedule))", flat);

            parser.setInputFileName(resource("zflight01.xml"));
            parser.parse();
            assertEquals(flat, tree(parser.root));
            assertEquals("0000000000004711", parser.getControl().getDocnum());

            // A path selects a segment by a field's value, here the second flight date, and so its price.
            TokenEnumerator path = new TokenEnumerator();
            path.setSource("root/Z1FLHDR/Z1FLDAT[@FLDATE='20250210']", 0, "/");
            assertEquals("620.00", parser.root.selectNode(path, true).findField("PRICE").getValue());
            assertEquals(0, parser.checkXPath("/Z1FLHDR/Z1FLDAT[2]"));
            assertThrows(ServiceException.class, () -> parser.checkXPath("/Z1FLTXT/Z1FLDAT"));
            // [@FIELD] selects the first segment that has the field; last() of no such segment, or an empty value, none.
            path.setSource("root/Z1FLHDR/Z1FLDAT[@CURRENCY]", 0, "/");
            assertEquals("20250110", parser.root.selectNode(path, true).findField("FLDATE").getValue());
            assertThrows(ServiceException.class, () -> parser.checkXPath("/Z1FLHDR/Z1FLTXT[last()]"));
            assertThrows(ServiceException.class, () -> parser.checkXPath("/Z1FLHDR/Z1FLDAT[@FLDATE='']"));
        } finally {
            parser.disconnect();
        }
    }

    @Test
    void pushIdocSendsFileAndText() throws Exception {
        Connection2 conn = new Connection2("ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;"
                + "Password=Down1oad");
        Map<String, Object> vars = new HashMap<>(Map.of("connection", conn, "statestore", conn.getContext()));
        // The flat file by name, the same IDoc as XML text.
        for (String[] idoc : new String[][] {{"FileName", resource("zflight01.txt")},
                {"Content", Files.readString(Path.of(resource("zflight01.xml")))}}) {
            ItemWrapper args = new ItemWrapper(new ItemData());
            args.setWritable(true);
            args.set("IDocType", "ZFLIGHT01");
            args.set("TransferMode", "Sync");
            args.set(idoc[0], idoc[1]);
            List<String> pushed = new ArrayList<>();
            new ExecutionContext(conn.getConnectionString(), vars).call("sapadoPushIDoc", args.getData(),
                    (ctx, item) -> pushed.add(new ItemWrapper(item).getValue("IDocNumber")), null, null);
            assertEquals(1, pushed.size());
            assertEquals(List.of("Z1FLHDR 000001 000000 LH 0400FRANKFURT           NEW YORK",
                    "Z1FLDAT 000002 000001 20250110666.00          EUR", "Z1FLDAT 000003 000001 20250210620.00          EUR",
                    "Z1FLTXT 000004 000000 Winter schedule"), kept(String.format("%016d", Long.parseLong(pushed.get(0)))));
        }
    }

    @Test
    void recordOfUnknownSegmentFails(@TempDir Path dir) throws Exception {
        IdocParser parser = connect(new IdocParser(null, null));
        try {
            parser.setDocType("ZFLIGHT01", "");
            Path file = dir.resolve("unknown.txt");
            Files.writeString(file, Files.readString(Path.of(resource("zflight01.txt"))).replace("Z1FLTXT", "Z1FLXYZ"));
            parser.setInputFileName(file.toString());
            ServiceException read = assertThrows(ServiceException.class, parser::parse);
            assertTrue(read.getMessage().endsWith("segment name: Z1FLXYZ."), read.getMessage());

            // Sent, the stand-in SAP refuses the segment.
            LayoutNode unknown = new LayoutNode();
            unknown.setName("Z1FLXYZ");
            unknown.addField("TDLINE", "Winter schedule");
            parser.addRecord(unknown);
            parser.setTransferMode(1);
            ServiceException sent = assertThrows(ServiceException.class, parser::send);
            assertTrue(sent.getMessage().contains("Segment Z1FLXYZ is not defined in IDoc type ZFLIGHT01"), sent.getMessage());
        } finally {
            parser.disconnect();
        }
    }
}
