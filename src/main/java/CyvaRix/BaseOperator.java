package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// An operator over one input: the input columns bound to its output pass through, then come the columns the
// operator describes; its rows are those getRow makes of the data createData reads.
public abstract class BaseOperator extends Operator {
    private final String alias;
    private final Operator source;
    private final List<ColumnDescriptor2> bound = new ArrayList<>();
    private ColumnDescriptor2[] resultColumns;

    protected BaseOperator(String alias, Operator source) {
        this.alias = alias;
        this.source = source;
    }

    // The input column post names passes through (pre: the target before it, if any).
    public void bindOutput(OutputTarget pre, OutputTarget post) {
        bound.add(post.getColumn());
    }

    protected abstract void prepare(Engine engine) throws Exception;

    protected abstract ColumnDescriptor2[] describeColumns() throws Exception;

    protected abstract DataSet createData(Engine engine) throws Exception;

    protected abstract DataRow getRow(DataSet data, int idx) throws Exception;

    protected Operator[] getSources() {
        return new Operator[] {source};
    }

    protected String getTableName() {
        return alias;
    }

    protected DataSet openInput(Engine engine) throws Exception {
        return source.open(engine);
    }

    protected ColumnDescriptor2[] getResultColumns() throws Exception {
        if (resultColumns == null) {
            List<ColumnDescriptor2> all = new ArrayList<>(bound);
            all.addAll(List.of(describeColumns()));
            resultColumns = all.toArray(new ColumnDescriptor2[0]);
        }
        return resultColumns;
    }

    @Override
    public Operator[] getChildren() {
        return getSources();
    }

    @Override
    public Object getRelation() throws Exception {
        return getResultColumns();
    }

    @Override
    public DataSet open(Engine engine) throws Exception {
        prepare(engine);
        DataSet data = createData(engine);
        DataSet rows = new DataSet(getResultColumns());
        for (int i = 0; i < data.size(); i++) {
            rows.add(getRow(data, i));
        }
        return rows;
    }
}
