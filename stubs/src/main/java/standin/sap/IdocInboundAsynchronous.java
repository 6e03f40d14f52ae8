// Stand-in SAP system (not SAP code): IDOC_INBOUND_ASYNCHRONOUS, called by tRFC, takes IDocs: control records
// (IDOC_CONTROL_REC_40) and data records (IDOC_DATA_REC_40) joined by DOCNUM. Each IDoc is checked against its
// type and kept under a new number (IdocStore); one that does not fit its type fails the call with IDOC_NOT_SAVED.
package standin.sap;

import java.util.ArrayList;
import java.util.List;

final class IdocInboundAsynchronous implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("IDOC_INBOUND_ASYNCHRONOUS", "Inbound IDocs by transactional RFC")
                .tables("IDOC_CONTROL_REC_40", "EDI_DC40", false, "Control records")
                .tables("IDOC_DATA_REC_40", "EDI_DD40", false, "Data records")
                .raising(IdocStore.NOT_SAVED);
    }

    @Override
    public void execute(FmCall call) throws SapError {
        for (Record control : call.table("IDOC_CONTROL_REC_40")) {
            List<Record> data = new ArrayList<>();
            for (Record d : call.table("IDOC_DATA_REC_40")) {
                if (d.get("DOCNUM").equals(control.get("DOCNUM"))) {
                    data.add(d);
                }
            }
            IdocStore.keep(call, control, data);
        }
    }
}
