package CyvaRix;

// The texts of CertChainValidator's results.
final class CertErrors {
    static final int UNTRUSTED = 1;
    static final int NOT_VALID_NOW = 2;
    static final int BAD_SIGNATURE = 3;
    static final int UNREADABLE = 4;

    private CertErrors() {
    }

    public static String describe(int code) {
        switch (code) {
            case UNTRUSTED:
                return "the chain does not end at a trusted certificate";
            case NOT_VALID_NOW:
                return "a certificate is expired or not yet valid";
            case BAD_SIGNATURE:
                return "a signature in the chain is invalid";
            case UNREADABLE:
                return "the certificates cannot be read";
            default:
                return "";
        }
    }
}
