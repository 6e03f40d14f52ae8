package CyvaRix;

// A result table of a query as a report shows it: its columns (resolveColumns fills them in), a title,
// subtitle and caption, and the format its values are written in.
public abstract class ResultTableBase {
    protected QueryRequest query;
    protected ColumnDescriptor2[] resultColumns;
    protected String title;
    protected String subtitle;
    protected String caption;
    protected String format;

    protected ResultTableBase(QueryRequest query, ColumnDescriptor2[] resultColumns) {
        this.query = query;
        this.resultColumns = resultColumns;
    }

    public abstract void resolveColumns();

    public abstract void setTitle(String title);

    public abstract void setSubtitle(String subtitle);

    public abstract void setFormat(String format);

    public abstract void setCaption(String caption);
}
