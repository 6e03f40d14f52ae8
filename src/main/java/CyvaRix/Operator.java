package CyvaRix;

// A node of a query plan: rows of columns, read from the operators under it (its children). Its relation
// is the columns it reads.
public abstract class Operator {
    public abstract Operator[] getChildren();

    public abstract Object getRelation() throws Exception;

    public abstract DataSet open(Engine engine) throws Exception;

    // The index-th column of a relation.
    public ColumnDescriptor2 getColumnDescriptor(Object relation, int index) {
        return ((ColumnDescriptor2[]) relation)[index];
    }
}
