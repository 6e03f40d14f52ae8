package CyvaRix;

public class ExecutionOptions implements StreamConnectable {
    public boolean useCache = false;
    public boolean strictMode = false;
    public boolean trimValues = false;
    public boolean allowNulls = false;

    @Override
    public void close() throws Exception {
    }

}
