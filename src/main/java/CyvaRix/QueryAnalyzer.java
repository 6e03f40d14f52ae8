package CyvaRix;

// The databases a statement names: the one its table is qualified with, or none.
public class QueryAnalyzer {
    private final QueryRequest request;

    public QueryAnalyzer(QueryRequest request) {
        this.request = request;
    }

    public String[] getDatabaseName() {
        String database = request.getDatabase();
        return database == null ? new String[0] : new String[] { database };
    }
}
