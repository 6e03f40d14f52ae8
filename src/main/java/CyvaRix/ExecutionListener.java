/*
 * Defines callbacks that a listener receives as queries are parsed, prepared and executed, as
 * temporary tables are created and dropped, and on errors, annotations and encoding choices. It
 * also names itself, can be reset and is finished at the end. Every method except reset and
 * getName may throw any exception.
 */
package CyvaRix;

public interface ExecutionListener {

	void onQueryPrepared(QueryNode context, String cachedSource, boolean hasOutputParameterBindings, int outputParameterCount) throws Exception;

	void onTableCreated(QueryNode context, TempTable table) throws Exception;

	void onTableCreatedWithTimeout(QueryNode context, TempTable table, int queryTimeout) throws Exception;

	void onTempTableCreated(Statement stmt, TempTable temp) throws Exception;

	void onTempTableDropped(TempTable temp) throws Exception;

	void onError(Exception anyError, RecordSet rInfo) throws Exception;

	void onAnnotation(QueryAnnotation annotation, InitInfo initInfo) throws Exception;

	void onQueryExecuted(int queryExecId, String query, boolean hasOutputParameterBindings) throws Exception;

	void onEncoding(java.nio.charset.Charset encoding, FilterContext type) throws Exception;

	void onQueryParsed(QueryNode queryAst) throws Exception;

	void reset();

	String getName();

	void finish() throws Exception;
}
