/*
 * Abstract factory that builds a column descriptor from a table reference and an expression.
 */
package CyvaRix;

public abstract class ColumnFactory {
   public abstract ColumnDescriptor2 createColumn(TableRef ref, Expression expression) throws Exception;
}
