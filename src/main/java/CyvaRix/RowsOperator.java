package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// The rows of a table as the input of an operator; its children are the columns the operator reads.
public class RowsOperator extends Operator {
    private final DataSet data;
    private final ColumnDescriptor2[] read;

    public RowsOperator(DataSet data, ColumnDescriptor2[] read) {
        this.data = data;
        this.read = read;
    }

    // The rows of source UNPIVOT (...): the columns not unpivoted pass through.
    public static DataSet unpivot(UnpivotStatement unpivot, DataSet data, Engine engine) throws Exception {
        List<ColumnDescriptor2> read = new ArrayList<>();
        List<ColumnDescriptor2> kept = new ArrayList<>(List.of(data.getColumns()));
        for (ColumnClause c : unpivot.getColumns().subList(2, unpivot.getColumns().size())) {
            int i = data.find(c.getName());
            if (i >= 0) {
                read.add(data.getColumns()[i]);
                kept.remove(data.getColumns()[i]);
            }
        }
        UnpivotOperator operator = new UnpivotOperator(unpivot, new RowsOperator(data, read.toArray(new ColumnDescriptor2[0])));
        for (ColumnDescriptor2 c : kept) {
            operator.bindOutput(null, new OutputTarget(c));
        }
        return operator.open(engine);
    }

    @Override
    public Operator[] getChildren() {
        Operator[] columns = new Operator[read.length];
        java.util.Arrays.fill(columns, this);
        return columns;
    }

    @Override
    public Object getRelation() {
        return read;
    }

    @Override
    public DataSet open(Engine engine) {
        return data;
    }
}
