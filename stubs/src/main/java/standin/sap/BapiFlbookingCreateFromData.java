// Stand-in SAP system (not SAP code): BAPI_FLBOOKING_CREATEFROMDATA books a seat on a flight of SFLIGHT in the
// caller's client. It checks the booking data (RETURN type E: flight unknown, customer missing, class not Y/C/F,
// class full), takes the next booking number of the airline and prices the ticket at the flight's fare. The
// SBOOK row and the seat taken in SFLIGHT (seats occupied and payment sum of the class) are registered in the
// session's unit of work: reads see them after BAPI_TRANSACTION_COMMIT; BAPI_TRANSACTION_ROLLBACK or the end of
// the session drops them. TEST_RUN = 'X' only checks; RESERVE_ONLY = 'X' books as a reservation.
package standin.sap;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

final class BapiFlbookingCreateFromData implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("BAPI_FLBOOKING_CREATEFROMDATA", "Create flight booking")
                .importing("RESERVE_ONLY", "CHAR 1", true, "Only reserve the booking")
                .importing("BOOKING_DATA", "BAPISBONEW", false, "Flight booking data for creation")
                .importing("TEST_RUN", "CHAR 1", true, "Check only, do not book")
                .exporting("AIRLINEID", "CHAR 3", "Airline Code")
                .exporting("BOOKINGNUMBER", "NUMC 8", "Booking number")
                .exporting("TICKET_PRICE", "BAPISBOPRI", "Flight booking price")
                .tables("RETURN", "BAPIRET2", true, "Return parameter");
    }

    @Override
    public void execute(FmCall call) {
        SapSystem sap = call.sap();
        String client = call.client();
        Record in = call.structure("BOOKING_DATA");
        call.table("RETURN").clear();
        String carrid = in.get("AIRLINEID").toUpperCase();
        String connid = in.get("CONNECTID");
        String fldate = in.get("FLIGHTDATE");
        String flightName = carrid + " " + connid + " on " + fldate;
        String cls = in.get("CLASS").toUpperCase();

        Record flight = flight(sap, client, carrid, connid, fldate);
        if (flight == null) {
            error(call, "050", "Flight " + flightName + " does not exist", flightName, "BOOKING_DATA");
            return;
        }
        if (in.getDecimal("CUSTOMERID").signum() == 0) {
            error(call, "051", "Enter a customer number", "", "BOOKING_DATA");
            return;
        }
        String suffix = switch (cls) {
            case "Y" -> "";
            case "C" -> "_B";
            case "F" -> "_F";
            default -> null;
        };
        if (suffix == null) {
            error(call, "052", "Flight class '" + cls + "' is not valid (Y, C or F)", cls, "BOOKING_DATA");
            return;
        }
        if (flight.getInt("SEATSOCC" + suffix) >= flight.getInt("SEATSMAX" + suffix)) {
            error(call, "053", "Flight " + flightName + " is fully booked in class " + cls, flightName, "BOOKING_DATA");
            return;
        }

        BigDecimal price = flight.getDecimal("PRICE");
        String currency = flight.get("CURRENCY");
        Record ticket = call.structure("TICKET_PRICE");
        ticket.set("FORCURAM", price).set("FORCURKEY", currency).set("LOCCURAM", price).set("LOCCURKEY", currency);
        if (call.get("TEST_RUN").equals("X")) {
            BapiReturn.fill(call.appendRow("RETURN"), call, "S", "055", "Booking data for flight " + flightName
                    + " is correct (test run, nothing booked)", flightName, "");
            return;
        }

        long last = 0;
        for (Record b : sap.select("SBOOK", client)) {
            if (b.get("CARRID").equals(carrid)) {
                last = Math.max(last, b.getDecimal("BOOKID").longValue());
            }
        }
        String bookid = Long.toString(sap.nextNumber("SBOOK/" + client + "/" + carrid, last));
        Record booking = sap.structure("SBOOK").newRecord()
                .set("MANDT", client).set("CARRID", carrid).set("CONNID", connid).set("FLDATE", fldate)
                .set("BOOKID", bookid).set("CUSTOMID", in.get("CUSTOMERID")).set("SMOKER", in.get("SMOKER"))
                .set("LUGGWEIGHT", in.get("LUGGWEIGHT")).set("WUNIT", in.get("WUNIT")).set("INVOICE", in.get("INVOICE"))
                .set("CLASS", cls).set("FORCURAM", price).set("FORCURKEY", currency).set("LOCCURAM", price)
                .set("LOCCURKEY", currency).set("ORDER_DATE", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE))
                .set("COUNTER", in.get("COUNTER")).set("AGENCYNUM", in.get("AGENCYNUM"))
                .set("RESERVED", call.get("RESERVE_ONLY").equals("X") ? "X" : "").set("PASSNAME", in.get("PASSNAME"))
                .set("PASSFORM", in.get("PASSFORM")).set("PASSBIRTH", in.get("PASSBIRTH"));
        call.session().onCommit(() -> {
            sap.insert("SBOOK", booking);
            Record f = flight(sap, client, carrid, connid, fldate);
            if (f != null) {
                Record seat = f.copy();
                seat.set("SEATSOCC" + suffix, f.getInt("SEATSOCC" + suffix) + 1);
                seat.set("PAYMENTSUM", f.getDecimal("PAYMENTSUM").add(price));
                sap.update("SFLIGHT", seat);
            }
        });

        call.set("AIRLINEID", carrid);
        call.set("BOOKINGNUMBER", bookid);
        BapiReturn.fill(call.appendRow("RETURN"), call, "S", "000", "Flight booking " + carrid + " " + booking.get("BOOKID")
                + " for flight " + flightName + " created", booking.get("BOOKID"), "");
    }

    private static Record flight(SapSystem sap, String client, String carrid, String connid, String fldate) {
        for (Record f : sap.select("SFLIGHT", client)) {
            if (f.get("CARRID").equals(carrid) && f.get("CONNID").equals(connid) && f.get("FLDATE").equals(fldate)) {
                return f;
            }
        }
        return null;
    }

    private static void error(FmCall call, String number, String text, String v1, String param) {
        BapiReturn.fill(call.appendRow("RETURN"), call, "E", number, text, v1, param);
    }
}
