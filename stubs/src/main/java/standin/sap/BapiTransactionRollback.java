// Stand-in SAP system (not SAP code): BAPI_TRANSACTION_ROLLBACK drops the changes the BAPIs called in this
// session registered and did not commit (ROLLBACK WORK).
package standin.sap;

final class BapiTransactionRollback implements FunctionModule {
    @Override
    public FmInterface signature() {
        return new FmInterface("BAPI_TRANSACTION_ROLLBACK", "Execute external Rollback when using BAPIs")
                .exporting("RETURN", "BAPIRET2", "Confirmations");
    }

    @Override
    public void execute(FmCall call) {
        call.session().rollback();
    }
}
