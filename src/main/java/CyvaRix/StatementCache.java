package CyvaRix;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

// The prepared statements of a connection, by id.
public class StatementCache {
    private final AtomicLong lastId = new AtomicLong();
    private final Map<Long, PreparedStatementInfo> statements = new ConcurrentHashMap<>();

    public PreparedStatementInfo plan(int connectionId, String database, StatementHandle query) {
        PreparedStatementInfo info = new PreparedStatementInfo(lastId.incrementAndGet(), database, query);
        statements.put(info.statementId, info);
        return info;
    }

    public PreparedStatementInfo lookup(long statementId) {
        return statements.get(statementId);
    }

    // STMT_CLOSE: the statement (its id as text) is let go.
    public void close(String statementId) {
        statements.remove(Long.parseLong(statementId));
    }
}
