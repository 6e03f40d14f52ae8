package CyvaRix;

// A script's SQL session: its id and the object its deferred actions lock on.
public class SqlSession {
    public final Object lockObject = new Object();
    public String id;
}
