/*
 * Contract for a named store that reports whether it is active, records logged actions and takes
 * per-query record operations. Most operations identify their target by query id, an integer
 * context, schema and table, with columns and where clauses passed as strings. Every record
 * operation returns void, so no results come back through this interface.
 */
package CyvaRix;

interface RecordStore
{
  boolean isActive();

  String getName();

  void log(int action, String params);

  void insertRecord(String query_id, int context, String schema, String table, String command);

  void insertBlob(String query_id, int context, String schema, String table, String columns, long index, int len, byte[] data, boolean[] nulls);

  void insertRows(String query_id, int context, String schema, String table, String columns, String[] data);

  void selectRecord(String query_id, int context, String schema, String table, String columns);

  /**
   * Unlike the other record operations, it is keyed only by query id, with the rest carried in the
   * FieldValue.
   */
  void setField(String query_id, FieldValue fv);

  void insertValue(String query_id, int context, String schema, String table, String columns, String where);

  void updateValue(String query_id, int context, String schema, String table, String columns, String where);

  void deleteValue(String query_id, int context, String schema, String table, String columns, String where);

  void mergeRecord(String query_id, int context, String schema, String table, String columns);

  void flushRecord(String query_id, int context, String schema, String table, String where);

  void updateIndex(String query_id, int context, String schema, String table);

  void deleteIndex(String query_id, int context, String schema, String table);

  void updateRecord(String query_id, int context, String schema, String table, String columns);

  void selectValue(String query_id, int context, String schema, String table, String columns, String where);

  void deleteRecord(String query_id, int context, String schema, String table, String columns);
}
