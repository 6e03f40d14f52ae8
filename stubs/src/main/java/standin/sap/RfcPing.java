// Stand-in SAP system (not SAP code): RFC_PING has no parameters; reaching it proves the logon.
package standin.sap;

final class RfcPing implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("RFC_PING", "Connection test");
    }

    @Override
    public void execute(FmCall call) {
    }
}
