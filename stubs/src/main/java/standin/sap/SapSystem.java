// Stand-in SAP system (not SAP code): users, the DDIC with the demo tables (read from sap-data.txt) and the
// function modules. The JCo stand-in (com.sap.conn.jco) and SoapRfcServer both log on and call through here.
package standin.sap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public final class SapSystem {
    public static final String LOGON_FAILED = "Name or password is incorrect (repeat logon)";
    private static final String DATA = "/standin/sap/sap-data.txt";

    // The function modules this system has; add new ones here.
    private static final List<FunctionModule> BUILT_IN = List.of(
            new StfcConnection(),
            new RsaqRemoteQueryFieldlist(),
            new RsaqRemoteQueryCall(),
            new RfcPing(),
            new BapiFlightGetList(),
            new BapiFlbookingCreateFromData(),
            new BapiTransactionCommit(),
            new BapiTransactionRollback(),
            new RfcReadTable(RfcReadTable.STANDARD),
            new RfcReadTable(RfcReadTable.CUSTOM),
            new ZCdataStreamReadTable(),
            new DdifFieldinfoGet(),
            new IdoctypeReadComplete(),
            new IdocInboundAsynchronous(),
            new IdocInboundSingle(),
            new RfcGetFunctionInterface(),
            new RfcGetStructureDefinition(),
            new RfcGetUnicodeStructure(),
            new RfcGetNametab());

    private static SapSystem instance;

    public record Logon(String client, String user, String language) {
    }

    private String sid = "NPL";
    private String defaultClient = "001";
    private String release = "752";
    private final Map<String, String> passwords = new HashMap<>();
    private final Set<String> clients = new TreeSet<>();
    private final Map<String, DdicStructure> structures = new LinkedHashMap<>();
    private final Map<String, FunctionModule> functions = new TreeMap<>();
    private final Map<String, FmInterface> signatures = new ConcurrentHashMap<>();
    private final Set<String> tids = ConcurrentHashMap.newKeySet();
    private final Map<String, Logon> tickets = new ConcurrentHashMap<>();
    private final Map<String, Long> numbers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SapSystem() {
    }

    public static synchronized SapSystem get() {
        if (instance == null) {
            SapSystem sap = new SapSystem();
            sap.load();
            BUILT_IN.forEach(sap::register);
            instance = sap;
        }
        return instance;
    }

    public String sid() {
        return sid;
    }

    public String defaultClient() {
        return defaultClient;
    }

    public String release() {
        return release;
    }

    // Checks a logon; client and language may be empty (default client, English). A password or, when the
    // password is empty, a logon ticket from issueTicket is accepted.
    public Logon logon(String client, String user, String password, String ticket, String language) throws SapError {
        String c = isBlank(client) ? defaultClient : client.trim();
        if (!clients.contains(c)) {
            throw SapError.logon("Client " + c + " is not available in this system");
        }
        String lang = language(language);
        if (isBlank(password) && !isBlank(ticket)) {
            Logon t = tickets.get(ticket.trim());
            if (t != null && t.client().equals(c) && (isBlank(user) || t.user().equalsIgnoreCase(user.trim()))) {
                return new Logon(c, t.user(), lang);
            }
            throw SapError.logon(LOGON_FAILED);
        }
        String u = user == null ? "" : user.trim().toUpperCase();
        String expected = passwords.get(c + "/" + u);
        if (u.isEmpty() || expected == null || !expected.equals(password)) {
            throw SapError.logon(LOGON_FAILED);
        }
        return new Logon(c, u, lang);
    }

    // An SSO logon ticket for a logged-on user (what jco.client.getsso2 asks for).
    public String issueTicket(Logon logon) {
        byte[] b = new byte[24];
        random.nextBytes(b);
        String ticket = "MYSAPSSO2-" + RfcType.hex(b);
        tickets.put(ticket, logon);
        return ticket;
    }

    public synchronized void register(FunctionModule fm) {
        FmInterface sig = fm.signature();
        for (FmParam p : sig.params()) {
            if (!p.isElementary() && structure(p.structure()) == null) {
                throw new IllegalStateException(sig.name() + ": unknown structure " + p.structure());
            }
        }
        functions.put(sig.name(), fm);
        signatures.put(sig.name(), sig);
        catalog(sig);
    }

    // The function module's rows in the function directory TFDIR and its text in TFTIT (English).
    private void catalog(FmInterface sig) {
        DdicStructure dir = structure("TFDIR");
        DdicStructure texts = structure("TFTIT");
        if (dir != null) {
            dir.removeRows(r -> r.get("FUNCNAME").equals(sig.name()));
            dir.addRow(dir.newRecord().set("FUNCNAME", sig.name()).set("FMODE", "R"));
        }
        if (texts != null) {
            texts.removeRows(r -> r.get("FUNCNAME").equals(sig.name()));
            texts.addRow(texts.newRecord().set("SPRAS", "E").set("FUNCNAME", sig.name()).set("STEXT", sig.text()));
        }
    }

    public Set<String> functionNames() {
        return Collections.unmodifiableSet(signatures.keySet());
    }

    // The interface of a function module, or null if there is none of that name.
    public FmInterface describe(String function) {
        return function == null ? null : signatures.get(function.trim().toUpperCase());
    }

    public DdicStructure structure(String name) {
        return name == null ? null : structures.get(name.trim().toUpperCase());
    }

    public List<DdicStructure> structures() {
        return List.copyOf(structures.values());
    }

    // The rows of a table in one client (all rows if the table has no client field first).
    public synchronized List<Record> select(String table, String client) {
        DdicStructure t = structure(table);
        boolean clientDependent = !t.fields().isEmpty() && t.fields().get(0).dataType().equals("CLNT");
        List<Record> out = new ArrayList<>();
        for (Record r : t.rows()) {
            if (!clientDependent || r.get(0).equals(client)) {
                out.add(r);
            }
        }
        return out;
    }

    public FmCall newCall(Logon logon, String function) throws SapError {
        FmInterface sig = describe(function);
        if (sig == null) {
            throw SapError.notFound(function == null ? "" : function.trim().toUpperCase());
        }
        return new FmCall(this, sig, logon);
    }

    // A call in a session that outlives it (a stateful JCoContext); newCall(logon, function) runs in a
    // session of its own that ends with the call.
    public FmCall newCall(Logon logon, String function, SapSession session) throws SapError {
        FmInterface sig = describe(function);
        if (sig == null) {
            throw SapError.notFound(function == null ? "" : function.trim().toUpperCase());
        }
        return new FmCall(this, sig, logon, session);
    }

    public SapSession openSession() {
        return new SapSession(this, false);
    }

    // Runs committed changes (SapSession.commit) under the lock that select and the other changes take.
    synchronized void apply(List<Runnable> changes) {
        changes.forEach(Runnable::run);
    }

    // Adds a row to a table; a row with the same key must not exist.
    public synchronized void insert(String table, Record row) {
        DdicStructure t = structure(table);
        if (t.rows().stream().anyMatch(r -> sameKey(r, row))) {
            throw new IllegalStateException("Duplicate key " + row + " in " + t.name());
        }
        t.addRow(row.copy());
    }

    // Replaces the row with the same key.
    public synchronized void update(String table, Record row) {
        DdicStructure t = structure(table);
        if (t.replaceRows(r -> sameKey(r, row), row.copy()) != 1) {
            throw new IllegalStateException("No row " + row + " in " + t.name());
        }
    }

    // The next number of a number range: above atLeast and above every number it gave out before.
    public synchronized long nextNumber(String range, long atLeast) {
        long n = Math.max(numbers.getOrDefault(range, 0L), atLeast) + 1;
        numbers.put(range, n);
        return n;
    }

    private static boolean sameKey(Record a, Record b) {
        List<DdicField> fields = a.type().fields();
        for (int i = 0; i < fields.size(); i++) {
            if (fields.get(i).key() && !a.get(i).equals(b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void execute(FmCall call) throws SapError {
        FunctionModule fm;
        synchronized (this) {
            fm = functions.get(call.signature().name());
        }
        try {
            fm.execute(call);
        } catch (SapError e) {
            if (e.getKind() == SapError.Kind.ABAP && !call.signature().exceptions().contains(e.getKey())) {
                throw new IllegalStateException(call.signature().name() + " raised undeclared exception " + e.getKey());
            }
            throw e;
        } finally {
            if (call.session().isSingleCall()) {
                call.session().close();
            }
        }
    }

    // Transactional RFC: a new TID (24 hex characters); begin answers false if the TID already ran.
    public String createTid() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        return RfcType.hex(b);
    }

    public boolean beginTid(String tid) {
        return tids.add(tid);
    }

    public void confirmTid(String tid) {
        tids.remove(tid);
    }

    private static String language(String lang) {
        if (isBlank(lang)) {
            return "E";
        }
        String l = lang.trim().toUpperCase();
        if (l.length() == 2) {
            return switch (l) {
                case "ZH" -> "1";
                case "ES" -> "S";
                case "JA" -> "J";
                default -> l.substring(0, 1);
            };
        }
        return l.substring(0, 1);
    }

    private static boolean isBlank(String s) {
        return s == null || s.isBlank();
    }

    private void load() {
        int no = 0;
        try (InputStream in = SapSystem.class.getResourceAsStream(DATA)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + DATA);
            }
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            DdicStructure current = null;
            for (String line; (line = r.readLine()) != null; ) {
                no++;
                String s = line.strip();
                if (s.isEmpty() || s.startsWith("#")) {
                    continue;
                }
                String[] f = s.split("\\|", -1);
                switch (f[0]) {
                    case "system" -> {
                        arity(f, 4);
                        sid = f[1];
                        defaultClient = f[2];
                        release = f[3];
                    }
                    case "user" -> {
                        arity(f, 4);
                        clients.add(f[1]);
                        passwords.put(f[1] + "/" + f[2].toUpperCase(), f[3]);
                    }
                    case "table", "structure" -> {
                        arity(f, 3);
                        current = new DdicStructure(f[1], f[2], f[0].equals("table"));
                        if (structures.put(f[1], current) != null) {
                            throw new IllegalArgumentException("duplicate " + f[1]);
                        }
                    }
                    case "field" -> {
                        arity(f, 7);
                        int len = f[3].isEmpty() ? DdicField.defaultLength(f[2]) : Integer.parseInt(f[3]);
                        int dec = f[4].isEmpty() ? 0 : Integer.parseInt(f[4]);
                        owner(current).addField(new DdicField(f[1], f[2], len, dec, "X".equals(f[5]), f[6]));
                    }
                    case "row" -> {
                        DdicStructure t = owner(current);
                        if (!t.isTable()) {
                            throw new IllegalArgumentException("rows need a table, " + t.name() + " is a structure");
                        }
                        arity(f, t.fields().size() + 1);
                        Record rec = t.newRecord();
                        for (int i = 1; i < f.length; i++) {
                            rec.set(i - 1, f[i]);
                        }
                        t.addRow(rec);
                    }
                    default -> throw new IllegalArgumentException("unknown record " + f[0]);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException(DATA + " line " + no + ": " + e.getMessage(), e);
        }
    }

    private static DdicStructure owner(DdicStructure current) {
        if (current == null) {
            throw new IllegalArgumentException("no table or structure line before this one");
        }
        return current;
    }

    private static void arity(String[] f, int n) {
        if (f.length != n) {
            throw new IllegalArgumentException(f[0] + " needs " + n + " values, has " + f.length);
        }
    }
}
