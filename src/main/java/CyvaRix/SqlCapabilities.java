package CyvaRix;

import java.util.EnumSet;
import java.util.Set;

// The comparisons a provider's source can evaluate in the criteria the engine offers it.
public class SqlCapabilities {
    public static final SqlCapabilities DEFAULT = new SqlCapabilities(EnumSet.complementOf(EnumSet.of(ComparisonOperator.NONE)));

    private final Set<ComparisonOperator> operators;

    public SqlCapabilities(Set<ComparisonOperator> operators) {
        this.operators = operators;
    }

    public boolean supports(ComparisonOperator operator) {
        return operators.contains(operator);
    }
}
