package CyvaRix;

// What a step's plan is built from: the statement text, or a procedure called by name with its parameters;
// and the values the plan runs with when the step gives none.
public class StepParams {
    final String statement;
    final ParamList arguments;
    final String procedure;
    final ParameterInfo parameters;

    public StepParams(String statement, ParamList arguments, String procedure, ParameterInfo parameters) {
        this.statement = statement;
        this.arguments = arguments;
        this.procedure = procedure;
        this.parameters = parameters;
    }
}
