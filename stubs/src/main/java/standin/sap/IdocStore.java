// Stand-in SAP system (not SAP code): IDoc types and inbound IDocs. An IDoc type is its rows in the table IDOCSYN
// (segment types in order, with their parents) and one DDIC structure per segment type (its fields). The IDocs
// that IDOC_INBOUND_ASYNCHRONOUS and IDOC_INBOUND_SINGLE accept are kept here under their IDoc numbers.
package standin.sap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class IdocStore {
    static final String NOT_SAVED = "IDOC_NOT_SAVED";

    private static final Map<String, Record> CONTROLS = new LinkedHashMap<>();
    private static final Map<String, List<Record>> DATA = new HashMap<>();
    private static long lastNumber;

    private IdocStore() {
    }

    // The IDOCSYN rows of a basic type in segment order; empty if there is no such type.
    static List<Record> syntax(SapSystem sap, String idocType) {
        List<Record> rows = new ArrayList<>();
        for (Record r : sap.select("IDOCSYN", "")) {
            if (r.get("IDOCTYP").equals(idocType)) {
                rows.add(r);
            }
        }
        rows.sort(Comparator.comparing(r -> r.get("NR")));
        return rows;
    }

    // Checks the data records (EDI_DD40) against the type of the control record (EDI_DC40): each segment must be
    // of the type and under a segment of its parent type (PSGNUM). Keeps the IDoc under a new number and returns it.
    static synchronized String keep(FmCall call, Record control, List<Record> data) throws SapError {
        String type = control.get("IDOCTYP");
        List<Record> syntax = syntax(call.sap(), type);
        if (syntax.isEmpty() || !control.get("CIMTYP").isEmpty()) {
            throw SapError.abap(NOT_SAVED, "IDoc type " + type + (control.get("CIMTYP").isEmpty() ? "" : "/"
                    + control.get("CIMTYP")) + " is unknown");
        }
        Map<String, String> typeOfNumber = new HashMap<>();
        for (Record d : data) {
            String segment = d.get("SEGNAM");
            Record def = syntax.stream().filter(r -> r.get("SEGTYP").equals(segment)).findFirst().orElse(null);
            if (def == null) {
                throw SapError.abap(NOT_SAVED, "Segment " + segment + " is not defined in IDoc type " + type);
            }
            String parent = d.getInt("PSGNUM") == 0 ? "" : typeOfNumber.get(d.get("PSGNUM"));
            if (!def.get("PARSEG").equals(parent)) {
                throw SapError.abap(NOT_SAVED, "Segment " + segment + " " + d.get("SEGNUM") + " must be under "
                        + (def.get("PARSEG").isEmpty() ? "no segment" : "segment " + def.get("PARSEG")));
            }
            typeOfNumber.put(d.get("SEGNUM"), segment);
        }
        String number = String.format("%016d", ++lastNumber);
        CONTROLS.put(number, control.copy().set("DOCNUM", number).set("MANDT", call.client()));
        List<Record> kept = new ArrayList<>();
        for (Record d : data) {
            kept.add(d.copy().set("DOCNUM", number).set("MANDT", call.client()));
        }
        DATA.put(number, kept);
        return number;
    }

    // The numbers of the kept IDocs, oldest first.
    public static synchronized List<String> numbers() {
        return List.copyOf(CONTROLS.keySet());
    }

    // The data records (EDI_DD40) of a kept IDoc in their order, or null.
    public static synchronized List<Record> segments(String number) {
        List<Record> d = DATA.get(number);
        return d == null ? null : List.copyOf(d);
    }
}
