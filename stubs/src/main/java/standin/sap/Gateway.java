// Stand-in SAP system (not SAP code): the gateway. An external program (a JCo server) registers at it under a
// program ID; SAP calls such a program through an RFC destination of type T (SM59), whose row in table RFCDES
// names the program ID in RFCOPTIONS ("T=<program ID>"). One program per program ID; in-process, so the
// gateway host and service a program registers with are not checked.
package standin.sap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Gateway {
    // A registered program: runs a function module SAP calls in it. SapError NOT_FOUND when the program has no
    // such function, ABAP for an exception the function raised.
    public interface Program {
        void call(RemoteCall call) throws SapError;
    }

    private static final Map<String, Program> PROGRAMS = new ConcurrentHashMap<>();

    private Gateway() {
    }

    // False if another program is registered under the ID.
    public static boolean register(String programId, Program program) {
        Program current = PROGRAMS.putIfAbsent(programId.trim(), program);
        return current == null || current == program;
    }

    public static void unregister(String programId, Program program) {
        PROGRAMS.remove(programId.trim(), program);
    }

    // Runs the call in the program behind an RFC destination, as ABAP's CALL FUNCTION ... DESTINATION does; the
    // errors come as the ABAP exceptions the caller sees: COMMUNICATION_FAILURE for an unknown destination or
    // program, CALL_FUNCTION_NOT_FOUND when the program has no such function, else the function's own exception.
    static void call(SapSystem sap, String destination, RemoteCall call) throws SapError {
        String programId = programId(sap, destination);
        Program program = PROGRAMS.get(programId);
        if (program == null) {
            throw SapError.abap("COMMUNICATION_FAILURE", "Program " + programId + " of destination " + destination.trim()
                    + " is not registered at the gateway");
        }
        try {
            program.call(call);
        } catch (SapError e) {
            if (e.getKind() == SapError.Kind.NOT_FOUND) {
                throw SapError.abap("CALL_FUNCTION_NOT_FOUND", e.getMessage() + " in program " + programId
                        + " (destination " + destination.trim() + ")");
            }
            throw e;
        }
    }

    // The program ID of a registered-server destination in RFCDES.
    private static String programId(SapSystem sap, String destination) throws SapError {
        String name = destination == null ? "" : destination.trim();
        for (Record r : sap.select("RFCDES", "")) {
            if (r.get("RFCDEST").equals(name)) {
                if (!r.get("RFCTYPE").equals("T")) {
                    break;
                }
                for (String option : r.get("RFCOPTIONS").split(",")) {
                    if (option.trim().startsWith("T=")) {
                        return option.trim().substring(2);
                    }
                }
            }
        }
        throw SapError.abap("COMMUNICATION_FAILURE", "Destination " + name + " is not a registered-server destination (SM59 type T)");
    }
}
