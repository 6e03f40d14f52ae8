package CyvaRix;

// What an OK packet tells: affected rows, last insert id, status flags, information text.
public class OkResponse {
    public final long affectedRows;
    public final long insertId;
    public final int status;
    public final String info;

    public OkResponse(long affectedRows, long insertId, int status, String info) {
        this.affectedRows = affectedRows;
        this.insertId = insertId;
        this.status = status;
        this.info = info;
    }
}
