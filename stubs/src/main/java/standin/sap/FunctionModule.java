// Stand-in SAP system (not SAP code): a function module. signature() describes it; execute() computes the
// exports and tables from the imports and the system's data. Register new ones in SapSystem.
package standin.sap;

public interface FunctionModule {
    FmInterface signature();

    void execute(FmCall call) throws SapError;
}
