// Stand-in SAP system (not SAP code): fills a BAPI's RETURN message (structure BAPIRET2).
package standin.sap;

final class BapiReturn {
    private BapiReturn() {
    }

    static Record fill(Record m, FmCall call, String type, String number, String text, String v1, String param) {
        m.set("TYPE", type);
        m.set("ID", "BC_IBF");
        m.set("NUMBER", number);
        m.set("MESSAGE", text);
        m.set("MESSAGE_V1", v1);
        m.set("PARAMETER", param);
        m.set("SYSTEM", call.sap().sid() + "CLNT" + call.client());
        return m;
    }
}
