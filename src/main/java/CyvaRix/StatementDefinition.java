package CyvaRix;

// What a statement plan runs: for a procedure, its parameter table; null for other statements.
public class StatementDefinition {
    private final ParameterInfo parameterTable;

    public StatementDefinition(ParameterInfo parameterTable) {
        this.parameterTable = parameterTable;
    }

    public ParameterInfo getParameterTable() {
        return parameterTable;
    }
}
