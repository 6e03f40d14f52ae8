package CyvaRix;

// Checks that a statement naming a database is one the server prepares: a query or a procedure call.
public class TableValidator {
    private final String context;

    public TableValidator(String context) {
        this.context = context;
    }

    public void validate(QueryRequest request) throws UnsupportedQueryException {
        if (!(request.getStatement() instanceof QueryStatement) && !request.isProcedure()) {
            throw new UnsupportedQueryException(Messages.format("{0}: only queries and procedure calls can be "
                    + "prepared on database ''{1}''.", context, request.getDatabase()));
        }
    }
}
