package CyvaRix;

// Receives the table column that a WHERE operand (a column, or a function of one) refers to.
public interface OperandSink {
    void setColumn(ColumnDescriptor2 column);

    ColumnDescriptor2 getColumn();
}
