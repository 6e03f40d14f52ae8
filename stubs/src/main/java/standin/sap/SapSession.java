// Stand-in SAP system (not SAP code): a user session and its logical unit of work. A change a BAPI makes is
// registered here (as ABAP registers an update task) and reaches the data only on commit (BAPI_TRANSACTION_COMMIT);
// rollback (BAPI_TRANSACTION_ROLLBACK) or the end of the session drops it. A session that serves a single call
// (stateless RFC, SOAP-RFC) ends with that call.
package standin.sap;

import java.util.ArrayList;
import java.util.List;

public final class SapSession {
    private final SapSystem sap;
    private final boolean singleCall;
    private final List<Runnable> pending = new ArrayList<>();

    SapSession(SapSystem sap, boolean singleCall) {
        this.sap = sap;
        this.singleCall = singleCall;
    }

    public boolean isSingleCall() {
        return singleCall;
    }

    // Registers a change to run against the data on commit.
    public synchronized void onCommit(Runnable change) {
        pending.add(change);
    }

    public synchronized int pendingChanges() {
        return pending.size();
    }

    // Applies the registered changes, all under the system's lock; returns how many ran.
    public int commit() {
        List<Runnable> changes;
        synchronized (this) {
            changes = new ArrayList<>(pending);
            pending.clear();
        }
        sap.apply(changes);
        return changes.size();
    }

    // Drops the registered changes; returns how many there were.
    public synchronized int rollback() {
        int n = pending.size();
        pending.clear();
        return n;
    }

    // The session ends: what was not committed is lost.
    public void close() {
        rollback();
    }
}
