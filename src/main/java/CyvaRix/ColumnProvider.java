package CyvaRix;

/** The columns a FROM table brings into the scope of its statement. */
public interface ColumnProvider {
  ColumnList<QueryColumn> getColumns(TableRef table) throws Exception;
}
