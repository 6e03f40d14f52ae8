package CyvaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Schema files through the operations by name (CREATESCHEMA, CREATEQUERYSCHEMA, CREATEFUNCTIONSCHEMA), written into
// a temporary Location and read back, against the stand-in SAP.
class SchemaFileTest {
    private static final String SAP = "ConnectionType=JCo;Host=localhost;SystemNumber=00;Client=001;User=DEVELOPER;Password=Down1oad";

    @TempDir
    Path dir;

    private List<RfcIterator> call(String op, String... args) throws Exception {
        return new Connection2(SAP + ";Location=" + dir).operation(op, null, new ConnectionContext(), args);
    }

    // The file the operation reports, parsed; the file must exist.
    private static Document read(List<RfcIterator> rows) throws Exception {
        assertEquals(1, rows.size());
        assertEquals("success", rows.get(0).getValue("result"));
        File file = new File(rows.get(0).getValue("schemafile"));
        assertTrue(file.isFile(), file.getPath());
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    // The elements of a tag by their name attribute, in file order.
    private static Map<String, Element> byName(Document doc, String tag) {
        Map<String, Element> map = new LinkedHashMap<>();
        NodeList list = doc.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            map.put(e.getAttribute("name"), e);
        }
        return map;
    }

    private static String callOp(Document doc) {
        return ((Element) doc.getElementsByTagName("api:call").item(0)).getAttribute("op");
    }

    @Test
    void tableSchemaHasTheColumnsWithKeysAndTypes() throws Exception {
        Document doc = read(call("sapadoCreateSchema", "table", "SPFLI"));
        assertEquals(dir.resolve("SPFLI.rsd").toFile(), new File(call("sapadoCreateSchema", "table", "SPFLI").get(0).getValue("schemafile")));
        Map<String, Element> cols = byName(doc, "attr");
        assertEquals(List.of("MANDT", "CARRID", "CONNID", "COUNTRYFR", "CITYFROM", "AIRPFROM", "COUNTRYTO", "CITYTO",
                "AIRPTO", "FLTIME", "DEPTIME", "ARRTIME", "DISTANCE", "DISTID", "FLTYPE", "PERIOD"), new ArrayList<>(cols.keySet()));
        Element carrid = cols.get("CARRID");
        assertEquals("true", carrid.getAttribute("key"));
        assertEquals("string", carrid.getAttribute("xs:type"));
        assertEquals("3", carrid.getAttribute("columnsize"));
        assertEquals("Airline Code", carrid.getAttribute("description"));
        assertEquals("true", cols.get("CONNID").getAttribute("key"));
        assertEquals("", cols.get("CITYFROM").getAttribute("key"));
        Element distance = cols.get("DISTANCE");
        assertEquals("decimal", distance.getAttribute("xs:type"));
        assertEquals("4", distance.getAttribute("scale"));
        assertEquals("QUAN", distance.getAttribute("other:datatype"));
        assertEquals("0.0000", distance.getAttribute("other:initialvalue"));
        assertEquals("int", cols.get("FLTIME").getAttribute("xs:type"));
        assertEquals("time", cols.get("DEPTIME").getAttribute("xs:type"));
        assertEquals("000000", cols.get("DEPTIME").getAttribute("other:initialvalue"));
        Element info = (Element) doc.getElementsByTagName("api:info").item(0);
        assertEquals("SAPTable", info.getAttribute("other:saptabletype"));
        assertEquals("The SAP table SPFLI.", info.getAttribute("description"));
        assertEquals("sapadoRFCGetTable", callOp(doc));
        assertEquals("SPFLI", ((Element) doc.getElementsByTagName("api:set").item(0)).getAttribute("value"));
    }

    @Test
    void unknownTableFailsWithSapsErrorAndWritesNothing() throws Exception {
        Exception e = assertThrows(Exception.class, () -> call("sapadoCreateSchema", "table", "ZNO_SUCH_TABLE"));
        assertTrue(e.getMessage().contains("NOT_FOUND"), e.getMessage());
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void querySchemaHasTheQueryFieldsAndInputs() throws Exception {
        List<RfcIterator> rows = call("sapadoCreateQuerySchema", "query", "BC_FLIGHTS", "usergroup", "/SAPQUERY/BC",
                "variant", "lh_january");
        // the folder and the file name are joined with a separator
        assertEquals(dir.resolve("BC_FLIGHTS.rsd").toString(), rows.get(0).getValue("schemafile"));
        Document doc = read(rows);
        Map<String, Element> cols = byName(doc, "attr");
        assertEquals(List.of("SFLIGHT-CARRID", "SCARR-CARRNAME", "SFLIGHT-CONNID", "SPFLI-CITYFROM", "SPFLI-CITYTO",
                "SFLIGHT-FLDATE", "SFLIGHT-PRICE", "SFLIGHT-CURRENCY", "SFLIGHT-SEATSOCC"), new ArrayList<>(cols.keySet()));
        assertEquals("date", cols.get("SFLIGHT-FLDATE").getAttribute("xs:type"));
        assertEquals("1", cols.get("SFLIGHT-FLDATE").getAttribute("other"));
        assertEquals("double", cols.get("SFLIGHT-PRICE").getAttribute("xs:type"));
        Map<String, Element> inputs = byName(doc, "input");
        assertEquals(List.of("SP$00003", "Workspace", "Variant"), new ArrayList<>(inputs.keySet()));
        assertEquals("Country of departure", inputs.get("SP$00003").getAttribute("description"));
        assertEquals("AMERICAN,LH_JANUARY", inputs.get("Variant").getAttribute("values"));
        assertEquals("LH_JANUARY", inputs.get("Variant").getAttribute("default"));
        assertEquals("sapadoExecuteQuery", callOp(doc));
    }

    @Test
    void queryVariantMustBeOneOfTheQuerysVariants() throws Exception {
        Exception e = assertThrows(Exception.class, () -> call("sapadoCreateQuerySchema", "query", "BC_FLIGHTS",
                "usergroup", "/SAPQUERY/BC", "variant", "NOPE"));
        assertTrue(e.getMessage().contains("AMERICAN, LH_JANUARY"), e.getMessage());
        e = assertThrows(Exception.class, () -> call("sapadoCreateQuerySchema", "query", "ZCARRIERS",
                "usergroup", "ZFLIGHT", "Workspace", "Local", "variant", "NOPE"));
        assertTrue(e.getMessage().contains("no variants"), e.getMessage());
    }

    // "name direction" of each parameter of a procedure schema.
    private static List<String> directions(Document doc) {
        List<String> list = new ArrayList<>();
        for (Element e : byTag(doc, "output")) {
            list.add(e.getAttribute("name") + " " + e.getAttribute("other:paramType"));
        }
        return list;
    }

    private static List<Element> byTag(Document doc, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    @Test
    void functionSchemaIsAProcedureWithItsParametersAndDirections() throws Exception {
        // no SchemaType: a stored procedure (.rsb) with every parameter
        List<RfcIterator> rows = call("sapadoCreateFunctionSchema", "function", "BAPI_FLIGHT_GETLIST");
        assertEquals(dir.resolve("BAPI_FLIGHT_GETLIST.rsb").toString(), rows.get(0).getValue("schemafile"));
        Document doc = read(rows);
        Element info = (Element) doc.getElementsByTagName("api:info").item(0);
        assertEquals("Find list of flights", info.getAttribute("description"));
        List<String> params = directions(doc);
        assertEquals(List.of("AIRLINE IN", "MAX_ROWS IN", "ReturnTables IN", "DATE_RANGE RESULT_COLUMN"), params.subList(0, 4));
        assertTrue(params.containsAll(List.of("DATE_RANGE_SIGN RESULT_COLUMN", "DATE_RANGE INOUT", "FLIGHT_LIST RESULT_COLUMN",
                "FLIGHT_LIST_AIRLINE RESULT_COLUMN", "FLIGHT_LIST INOUT", "RETURN INOUT", "RESULT_TABLE RESULT_COLUMN")), params.toString());
        Element airline = byName(doc, "output").get("FLIGHT_LIST_AIRLINE");
        assertEquals("FLIGHT_LIST", airline.getAttribute("other:tablename"));
        assertEquals("20", airline.getAttribute("columnsize"));
        assertEquals("BAPI_FLIGHT_GETLIST", ((Element) doc.getElementsByTagName("api:set").item(0)).getAttribute("value"));
        assertEquals("sapadoExecuteFunction", callOp(doc));
    }

    @Test
    void functionSchemaKeepsOnlyTheReturnTablesAsked() throws Exception {
        Document doc = read(call("sapadoCreateFunctionSchema", "function", "BAPI_FLIGHT_GETLIST",
                "ReturnTables", "flight_list, RETURN", "FunctionDescription", "Flights <&> 'x'"));
        assertEquals("Flights <&> 'x'", ((Element) doc.getElementsByTagName("api:info").item(0)).getAttribute("description"));
        List<String> params = directions(doc);
        assertTrue(params.containsAll(List.of("AIRLINE IN", "FLIGHT_LIST INOUT", "FLIGHT_LIST_AIRLINE RESULT_COLUMN",
                "RETURN INOUT", "RETURN_MESSAGE RESULT_COLUMN")), params.toString());
        assertFalse(params.contains("DATE_RANGE INOUT"), params.toString());
        assertFalse(params.contains("DATE_RANGE_SIGN RESULT_COLUMN"), params.toString());
    }

    @Test
    void functionViewHasInputsAndResultColumns() throws Exception {
        List<RfcIterator> rows = call("sapadoCreateFunctionSchema", "function", "BAPI_FLIGHT_GETLIST", "SchemaType", "View");
        assertEquals(dir.resolve("BAPI_FLIGHT_GETLIST.rsd").toString(), rows.get(0).getValue("schemafile"));
        Document doc = read(rows);
        Map<String, Element> inputs = byName(doc, "input");
        assertTrue(inputs.containsKey("AIRLINE"));
        assertFalse(inputs.containsKey("FLIGHT_LIST"));
        assertTrue(byName(doc, "attr").containsKey("FLIGHT_LIST_AIRLINE"));
        assertEquals("sapadoExecuteFunction", callOp(doc));
    }

    @Test
    void noLocationIsAnError() throws Exception {
        Connection2 conn = new Connection2(SAP);
        Map<String, Object> vars = new HashMap<>();
        vars.put("connection", conn);
        ItemData input = new ItemData();
        ItemWrapper in = new ItemWrapper(input);
        in.setWritable(true);
        in.set("table", "SPFLI");
        Exception e = assertThrows(Exception.class, () -> new ExecutionContext(conn.getConnectionString(), vars)
                .call("sapadoCreateSchema", input, (ctx, item) -> { }, null, null));
        assertTrue(e.getMessage().contains("Location"), e.getMessage());
        assertTrue(Files.notExists(dir.resolve("SPFLI.rsd")));
    }
}
