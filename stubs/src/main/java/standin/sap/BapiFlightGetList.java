// Stand-in SAP system (not SAP code): BAPI_FLIGHT_GETLIST lists the flights of SFLIGHT in the caller's client,
// joined with SPFLI and SCARR, filtered by AIRLINE and the DATE_RANGE selection, at most MAX_ROWS of them.
package standin.sap;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class BapiFlightGetList implements FunctionModule {
    private static final Set<String> OPTIONS = Set.of("EQ", "NE", "BT", "NB", "GE", "GT", "LE", "LT");

    @Override
    public FmInterface signature() {
        return new FmInterface("BAPI_FLIGHT_GETLIST", "Find list of flights")
                .importing("AIRLINE", "CHAR 3", true, "Airline Code")
                .importing("MAX_ROWS", "INT4", true, "Maximum number of lines of hits")
                .tables("DATE_RANGE", "BAPISFLDRA", true, "Selection range for flight date")
                .tables("FLIGHT_LIST", "BAPISFLDAT", false, "List of flights")
                .tables("RETURN", "BAPIRET2", true, "Return parameter");
    }

    @Override
    public void execute(FmCall call) {
        SapSystem sap = call.sap();
        String client = call.client();
        String airline = call.get("AIRLINE").trim().toUpperCase();
        int maxRows = call.getInt("MAX_ROWS");
        List<Record> ranges = call.table("DATE_RANGE");
        call.table("FLIGHT_LIST").clear();
        call.table("RETURN").clear();

        if (!airline.isEmpty() && find(sap.select("SCARR", client), airline, null) == null) {
            message(call, "E", "001", "Airline " + airline + " does not exist", airline, "AIRLINE", 0);
            return;
        }
        for (int i = 0; i < ranges.size(); i++) {
            Record r = ranges.get(i);
            String sign = r.get("SIGN").toUpperCase();
            String option = r.get("OPTION").toUpperCase();
            if (!(sign.equals("I") || sign.equals("E")) || !OPTIONS.contains(option)) {
                message(call, "E", "002", "Invalid selection " + sign + " " + option + " in DATE_RANGE", sign + " " + option,
                        "DATE_RANGE", i + 1);
                return;
            }
        }

        int count = 0;
        for (Record f : sap.select("SFLIGHT", client)) {
            if (maxRows > 0 && count >= maxRows) {
                break;
            }
            if ((!airline.isEmpty() && !f.get("CARRID").equals(airline)) || !selected(ranges, f.get("FLDATE"))) {
                continue;
            }
            Record con = find(sap.select("SPFLI", client), f.get("CARRID"), f.get("CONNID"));
            Record carrier = find(sap.select("SCARR", client), f.get("CARRID"), null);
            Record out = call.appendRow("FLIGHT_LIST");
            out.set("AIRLINEID", f.get("CARRID"));
            out.set("AIRLINE", carrier == null ? "" : carrier.get("CARRNAME"));
            out.set("CONNECTID", f.get("CONNID"));
            out.set("FLIGHTDATE", f.get("FLDATE"));
            if (con != null) {
                out.set("AIRPORTFR", con.get("AIRPFROM"));
                out.set("CITYFROM", con.get("CITYFROM"));
                out.set("AIRPORTTO", con.get("AIRPTO"));
                out.set("CITYTO", con.get("CITYTO"));
                out.set("DEPTIME", con.get("DEPTIME"));
                out.set("ARRTIME", con.get("ARRTIME"));
                LocalDate date = LocalDate.parse(f.get("FLDATE"), DateTimeFormatter.BASIC_ISO_DATE);
                out.set("ARRDATE", date.plusDays(con.getInt("PERIOD")).format(DateTimeFormatter.BASIC_ISO_DATE));
            }
            out.set("PRICE", f.getDecimal("PRICE"));
            out.set("CURR", f.get("CURRENCY"));
            count++;
        }
        if (count == 0) {
            message(call, "I", "003", "No flights found", "", "", 0);
        } else {
            message(call, "S", "000", count + " flight(s) selected", Integer.toString(count), "", 0);
        }
    }

    // Select-option semantics: included by some I line (or there is none) and excluded by no E line.
    static boolean selected(List<Record> ranges, String value) {
        boolean anyInclude = false;
        boolean included = false;
        List<Record> excludes = new ArrayList<>();
        for (Record r : ranges) {
            if (r.get("SIGN").equalsIgnoreCase("E")) {
                excludes.add(r);
            } else {
                anyInclude = true;
                included |= matches(r, value);
            }
        }
        if (anyInclude && !included) {
            return false;
        }
        return excludes.stream().noneMatch(r -> matches(r, value));
    }

    private static boolean matches(Record r, String v) {
        String low = r.get("LOW");
        String high = r.get("HIGH");
        return switch (r.get("OPTION").toUpperCase()) {
            case "EQ" -> v.equals(low);
            case "NE" -> !v.equals(low);
            case "BT" -> v.compareTo(low) >= 0 && v.compareTo(high) <= 0;
            case "NB" -> v.compareTo(low) < 0 || v.compareTo(high) > 0;
            case "GE" -> v.compareTo(low) >= 0;
            case "GT" -> v.compareTo(low) > 0;
            case "LE" -> v.compareTo(low) <= 0;
            case "LT" -> v.compareTo(low) < 0;
            default -> false;
        };
    }

    private static Record find(List<Record> rows, String carrid, String connid) {
        for (Record r : rows) {
            if (r.get("CARRID").equals(carrid) && (connid == null || r.get("CONNID").equals(connid))) {
                return r;
            }
        }
        return null;
    }

    private static void message(FmCall call, String type, String number, String text, String v1, String param, int row) {
        Record m = call.appendRow("RETURN");
        m.set("TYPE", type);
        m.set("ID", "BC_IBF");
        m.set("NUMBER", number);
        m.set("MESSAGE", text);
        m.set("MESSAGE_V1", v1);
        m.set("PARAMETER", param);
        m.set("ROW", row);
        m.set("SYSTEM", call.sap().sid() + "CLNT" + call.client());
    }
}
