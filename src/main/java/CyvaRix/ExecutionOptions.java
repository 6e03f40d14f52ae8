/*
 * Holds four public sorting and data-return flags, all false by default; close does nothing.
 */
package CyvaRix;

public class ExecutionOptions implements StreamConnectable {
    public boolean useEtDataReturn = false;
    public boolean getSorted = false;
    public boolean supportsOrderBy = false;
    public boolean supportsGetSorted = false;

    @Override
    public void close() throws Exception {
    }

}
