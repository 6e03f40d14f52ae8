package CyvaRix;

import java.util.Map;

// The run of a system table's load on a connection.
public class ConnectionExecutionContext extends ExecutionContext {
    public ConnectionExecutionContext(Connection2 connection) {
        super(connection.getConnectionString(), Map.of("connection", connection));
    }

    public Object getConnection() {
        return getVariable("connection");
    }
}
