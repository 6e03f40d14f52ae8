// Stand-in SAP system (not SAP code): one parameter of a function module interface. kind is I (importing),
// E (exporting), C (changing) or T (tables). An elementary parameter has a type; a structured one names its
// DDIC structure, and table says whether it is a table of that structure.
package standin.sap;

public record FmParam(char kind, String name, DdicField type, String structure, boolean table, boolean optional,
        String text) {

    public boolean isElementary() {
        return type != null;
    }

    public int rfcType() {
        return type != null ? type.rfcType() : table ? RfcType.TABLE : RfcType.STRUCTURE;
    }
}
