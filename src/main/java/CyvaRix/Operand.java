package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// One side of a WHERE comparison as ReadTableQuery writes it: a value of a kind, the values of an
// IN list, or a column (with the column it refers to).
public class Operand implements OperandSink {
    public PropertiesParser.ValueType valueType = PropertiesParser.ValueType.STRING;
    public String value;
    public List<String> listValues = new ArrayList<String>();
    private ColumnDescriptor2 column;

    public void setType(PropertiesParser.ValueType valueType) {
        this.valueType = valueType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setColumn(ColumnDescriptor2 column) {
        this.column = column;
    }

    @Override
    public ColumnDescriptor2 getColumn() {
        return column;
    }
}
