/*
 * Mutable holder for the objects of one connection; every reference starts null and the buffer
 * starts as CryptoConfiguration.emptyBytes.
 */
package CyvaRix;

class ConnectionState {
    public ConnectionHandle handle = null;
    public SessionObject session = null;
    public RequestObject request = null;
    public ResponseObject response = null;
    public StatementObject statement = null;
    public CursorObject cursor = null;
    public BcfksKeyStoreLoader transaction = null;
    public byte[] buffer = CryptoConfiguration.emptyBytes;
}
