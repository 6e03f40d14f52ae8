package CyvaRix;

// The name of an input file; empty when there is none.
public class FilePath {
    private String path = "";

    public void set(String path) {
        this.path = path == null ? "" : path;
    }

    public String getPath() {
        return path;
    }

    public int length() {
        return path.length();
    }

    public void clear() {
        path = "";
    }
}
