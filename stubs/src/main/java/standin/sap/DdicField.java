// Stand-in SAP system (not SAP code): one field of a DDIC table or structure, or the type of an elementary
// function module parameter. dataType is the DDIC data type (CHAR, NUMC, DATS, CURR, INT4 ...), length the
// DDIC length (characters or digits).
package standin.sap;

public record DdicField(String name, String dataType, int length, int decimals, boolean key, String text) {

    public DdicField {
        rfcType(dataType);
    }

    public static boolean isDataType(String dataType) {
        try {
            rfcType(dataType);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static int rfcType(String dataType) {
        return switch (dataType) {
            case "CHAR", "CLNT", "LANG", "CUKY", "UNIT", "ACCP" -> RfcType.CHAR;
            case "NUMC" -> RfcType.NUM;
            case "DATS" -> RfcType.DATE;
            case "TIMS" -> RfcType.TIME;
            case "DEC", "CURR", "QUAN" -> RfcType.BCD;
            case "INT1" -> RfcType.INT1;
            case "INT2" -> RfcType.INT2;
            case "INT4" -> RfcType.INT;
            case "INT8" -> RfcType.INT8;
            case "FLTP" -> RfcType.FLOAT;
            case "RAW" -> RfcType.BYTE;
            case "STRG" -> RfcType.STRING;
            case "RSTR" -> RfcType.XSTRING;
            case "DF16_DEC" -> RfcType.DECF16;
            case "DF34_DEC" -> RfcType.DECF34;
            default -> throw new IllegalArgumentException("Unknown DDIC data type " + dataType);
        };
    }

    // DDIC length of types whose length is fixed.
    public static int defaultLength(String dataType) {
        return switch (dataType) {
            case "CLNT" -> 3;
            case "LANG" -> 1;
            case "INT1" -> 3;
            case "DATS" -> 8;
            case "TIMS" -> 6;
            case "INT2" -> 5;
            case "INT4" -> 10;
            case "INT8" -> 19;
            case "FLTP", "DF16_DEC" -> 16;
            case "DF34_DEC" -> 34;
            default -> 0;
        };
    }

    public int rfcType() {
        return rfcType(dataType);
    }

    public char exid() {
        return RfcType.exid(rfcType());
    }

    public int byteLength(int bpc) {
        return RfcType.byteLength(rfcType(), length, bpc);
    }

    public String normalize(String value) {
        return RfcType.normalize(rfcType(), length, decimals, value);
    }
}
