// Stand-in SAP system (not SAP code): SAP's SOAP-RFC service (POST /sap/bc/soap/rfc) on the JDK HTTP server,
// bound to 127.0.0.1. Basic auth and the sap-client query parameter go through SapSystem's logon check;
// the request body's function element is answered by the same function modules the JCo stand-in calls.
package standin.sap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class SoapRfcServer {
    public static final String PATH = "/sap/bc/soap/rfc";
    private static final String RFC_NS = "urn:sap-com:document:sap:rfc:functions";
    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final SapSystem sap = SapSystem.get();

    private SoapRfcServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "soap-rfc-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(PATH, this::handle);
    }

    // Starts the service; port 0 takes any free port.
    public static SoapRfcServer start(int port) throws IOException {
        SoapRfcServer s = new SoapRfcServer(port);
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        SoapRfcServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SAP SOAP-RFC stand-in listening at " + s.getUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                send(ex, 405, "text/plain; charset=utf-8", "Method " + ex.getRequestMethod() + " not allowed");
                return;
            }
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String client = query.get("sap-client");
            String[] user = basicAuth(ex.getRequestHeaders().getFirst("Authorization"));
            SapSystem.Logon logon;
            try {
                if (user == null) {
                    throw SapError.logon("Logon failed: no user and password given");
                }
                logon = sap.logon(client, user[0], user[1], null, query.get("sap-language"));
            } catch (SapError e) {
                String realm = "SAP NetWeaver Application Server [" + sap.sid() + "/"
                        + (client == null || client.isBlank() ? sap.defaultClient() : client) + "]";
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
                send(ex, 401, "text/plain; charset=utf-8", e.getMessage());
                return;
            }
            Element function;
            try {
                function = functionElement(ex.getRequestBody().readAllBytes());
            } catch (Exception e) {
                send(ex, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Client", "Malformed SOAP-RFC request: " + e.getMessage(), null, null));
                return;
            }
            String name = decodeName(function.getLocalName());
            try {
                FmCall call = sap.newCall(logon, name);
                read(call, function);
                sap.execute(call);
                send(ex, 200, "text/xml; charset=utf-8", response(call));
            } catch (SapError e) {
                String code = e.getKind() == SapError.Kind.ABAP ? "SOAP-ENV:Client" : "SOAP-ENV:Server";
                send(ex, 500, "text/xml; charset=utf-8", fault(code, e.getKey(), name, e));
            } catch (IllegalArgumentException e) {
                send(ex, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Client", e.getMessage(), null, null));
            }
        }
    }

    // The first element in the SOAP Body: <rfc:FUNC xmlns:rfc="urn:sap-com:document:sap:rfc:functions">.
    private static Element functionElement(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        if (!"Envelope".equals(env.getLocalName())) {
            throw new IllegalArgumentException("no SOAP Envelope");
        }
        for (Element e : children(env)) {
            if ("Body".equals(e.getLocalName())) {
                List<Element> content = children(e);
                if (content.isEmpty()) {
                    throw new IllegalArgumentException("empty SOAP Body");
                }
                return content.get(0);
            }
        }
        throw new IllegalArgumentException("no SOAP Body");
    }

    // Import, changing and tables parameters from the function element's children.
    private static void read(FmCall call, Element function) {
        for (Element e : children(function)) {
            String name = decodeName(e.getLocalName());
            FmParam p = call.signature().param(name);
            if (p == null || p.kind() == 'E') {
                continue;
            }
            if (p.isElementary()) {
                call.set(name, value(p.rfcType(), e.getTextContent()));
            } else if (p.table()) {
                call.table(name).clear();
                for (Element item : children(e)) {
                    readRecord(call.appendRow(name), item);
                }
            } else {
                readRecord(call.structure(name), e);
            }
        }
    }

    private static void readRecord(Record r, Element e) {
        List<Element> fields = children(e);
        if (fields.isEmpty() && r.type().fields().size() == 1) {
            r.set(0, value(r.type().fields().get(0).rfcType(), e.getTextContent()));
            return;
        }
        for (Element f : fields) {
            int i = r.type().indexOf(decodeName(f.getLocalName()));
            if (i >= 0) {
                r.set(i, value(r.type().fields().get(i).rfcType(), f.getTextContent()));
            }
        }
    }

    // RAW comes as hex; text that is not hex is taken as the bytes themselves.
    private static String value(int type, String text) {
        if ((type == RfcType.BYTE || type == RfcType.XSTRING) && !text.strip().matches("([0-9A-Fa-f]{2})*")) {
            return RfcType.hex(text.getBytes(StandardCharsets.ISO_8859_1));
        }
        return text;
    }

    private static String response(FmCall call) {
        String fn = encodeName(call.signature().name());
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        b.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(SOAP_NS).append("\"><SOAP-ENV:Body>");
        b.append("<rfc:").append(fn).append(".Response xmlns:rfc=\"").append(RFC_NS).append("\">");
        for (FmParam p : call.signature().params()) {
            if (p.kind() == 'I') {
                continue;
            }
            String tag = encodeName(p.name());
            b.append('<').append(tag).append('>');
            if (p.isElementary()) {
                b.append(escape(RfcType.external(p.rfcType(), call.get(p.name()))));
            } else if (p.table()) {
                for (Record r : call.table(p.name())) {
                    b.append("<item>");
                    writeRecord(b, r);
                    b.append("</item>");
                }
            } else {
                writeRecord(b, call.structure(p.name()));
            }
            b.append("</").append(tag).append('>');
        }
        b.append("</rfc:").append(fn).append(".Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return b.toString();
    }

    private static void writeRecord(StringBuilder b, Record r) {
        List<DdicField> fields = r.type().fields();
        for (int i = 0; i < fields.size(); i++) {
            String tag = encodeName(fields.get(i).name());
            b.append('<').append(tag).append('>');
            b.append(escape(RfcType.external(fields.get(i).rfcType(), r.get(i))));
            b.append("</").append(tag).append('>');
        }
    }

    // A SOAP 1.1 fault; for a function module's error the detail names the exception key.
    private static String fault(String code, String text, String function, SapError e) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        b.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(SOAP_NS).append("\"><SOAP-ENV:Body><SOAP-ENV:Fault>");
        b.append("<faultcode>").append(code).append("</faultcode>");
        b.append("<faultstring>").append(escape(text)).append("</faultstring>");
        if (e != null) {
            String fn = encodeName(function);
            b.append("<detail><rfc:").append(fn).append(".Exception xmlns:rfc=\"").append(RFC_NS).append("\">");
            b.append("<Name>").append(escape(e.getKey())).append("</Name>");
            if (e.getText() != null) {
                b.append("<Text>").append(escape(e.getText())).append("</Text>");
            }
            b.append("</rfc:").append(fn).append(".Exception></detail>");
        }
        b.append("</SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return b.toString();
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element c) {
                out.add(c);
            }
        }
        return out;
    }

    private static String[] basicAuth(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String s;
        try {
            s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = s.indexOf(':');
        return colon < 0 ? null : new String[] {s.substring(0, colon), s.substring(colon + 1)};
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    // SAP writes '/' in names as "_-" in XML.
    private static String encodeName(String name) {
        return name.replace("/", "_-");
    }

    private static String decodeName(String name) {
        return name.replace("_-", "/");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
