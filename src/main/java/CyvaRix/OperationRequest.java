package CyvaRix;

// A run of an operation, by name or given, whose pushed items are collected (FunctionArguments.query).
public class OperationRequest {
    final String caller;
    final String name;
    final Operation operation;

    public OperationRequest(ExecutionContext context, String caller, String name) {
        this.caller = caller;
        this.name = name;
        this.operation = null;
    }

    public OperationRequest(ExecutionContext context, String caller, Operation operation) {
        this.caller = caller;
        this.name = null;
        this.operation = operation;
    }
}
