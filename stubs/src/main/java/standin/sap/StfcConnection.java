// Stand-in SAP system (not SAP code): STFC_CONNECTION echoes the request text and describes system and logon.
package standin.sap;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class StfcConnection implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("STFC_CONNECTION", "Test RFC connection")
                .importing("REQUTEXT", "CHAR 255", false, "Text sent to the partner")
                .exporting("ECHOTEXT", "CHAR 255", "Echo of the text sent")
                .exporting("RESPTEXT", "CHAR 255", "Answer of the partner");
    }

    @Override
    public void execute(FmCall call) {
        SapSystem sap = call.sap();
        LocalDateTime now = LocalDateTime.now();
        call.set("ECHOTEXT", call.get("REQUTEXT"));
        call.set("RESPTEXT", String.format("SAP R/3 Rel. %s   Sysid: %-8s Date: %s   Time: %s   Logon_Data: %s/%s/%s",
                sap.release(), sap.sid(), now.format(DateTimeFormatter.BASIC_ISO_DATE),
                now.format(DateTimeFormatter.ofPattern("HHmmss")),
                call.client(), call.logon().user(), call.logon().language()));
    }
}
