package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads SAP table metadata from the dictionary tables DD02L and DD02T and
 * converts their filtered rows into table metadata records. The reader
 * supports table class filtering, pagination state, optional description
 * lookups, and name normalization so schema discovery can be driven by
 * concise table-mode configuration values.
 */
public class SapTableDictionaryReader extends TableReadBase implements ReaderHandler {
    /** Setting that enables simplified table names. */
    private static final String PROPERTY_USE_SIMPLE_NAMES = "UseSimpleNames";
    /** Pagination strategy selection. */
    private static final String PROPERTY_PAGINATION_SCHEME = "PaginationScheme";
    /** Requested dictionary rows per page. */
    private static final String PROPERTY_PAGE_SIZE = "PageSize";
    /** Comma-separated list of table names. */
    private static final String PROPERTY_TABLES = "Tables";
    /** Comma-separated list of view names. */
    private static final String PROPERTY_VIEWS = "Views";
    /** Label selector. */
    private static final String PROPERTY_USE_LABELS = "UseLabels";
    /** Description attachment selector. */
    private static final String PROPERTY_INCLUDE_METADATA_DESCRIPTION = "IncludeMetadataDescription";
    /** Table-mode selector. */
    private static final String PROPERTY_TABLE_MODE = "TableMode";
    /** Logon language used for text rows. */
    private static final String PROPERTY_LANGUAGE = "Language";
    /** Predicate for TABCLASS = 'TRANSP' AND CONTFLAG = 'A' AND AS4LOCAL = 'A'. */
    private static final String FILTER_TRANSPARENTAPPLICATION = "TABCLASS = 'TRANSP' AND CONTFLAG = 'A' AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'TRANSP' AND ( CONTFLAG = 'C' OR CONTFLAG = 'G' ) AND AS4LOCAL = 'A'. */
    private static final String FILTER_TRANSPARENTCUSTOMER = "TABCLASS = 'TRANSP' AND ( CONTFLAG = 'C' OR CONTFLAG = 'G' ) AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'TRANSP' AND ( CONTFLAG = 'E' OR CONTFLAG = 'S' OR CONTFLAG = 'W' ) AND AS4LOCAL = 'A'. */
    private static final String FILTER_TRANSPARENTSYSTEM = "TABCLASS = 'TRANSP' AND ( CONTFLAG = 'E' OR CONTFLAG = 'S' OR CONTFLAG = 'W' ) AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'POOL' AND AS4LOCAL = 'A'. */
    private static final String FILTER_POOLED = "TABCLASS = 'POOL' AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'CLUSTER' AND AS4LOCAL = 'A'. */
    private static final String FILTER_CLUSTER = "TABCLASS = 'CLUSTER' AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'INTTAB' AND AS4LOCAL = 'A'. */
    private static final String FILTER_INTERNALTABLE = "TABCLASS = 'INTTAB' AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'VIEW' AND AS4LOCAL = 'A'. */
    private static final String FILTER_VIEW = "TABCLASS = 'VIEW' AND AS4LOCAL = 'A'";
    /** Predicate for TABCLASS = 'APPEND' AND AS4LOCAL = 'A'. */
    private static final String FILTER_APPENDTABLE = "TABCLASS = 'APPEND' AND AS4LOCAL = 'A'";
    /** Predicate used for the All mode. */
    private static final String FILTER_ALL = "AS4LOCAL = 'A'";
    /** Table-mode values exposed by the reader. */
    private static final String[] TABLE_MODE_NAMES = {"TransparentApplication", "TransparentCustomer", "TransparentSystem", "Pooled", "Cluster", "InternalTable", "View", "AppendTable", "All", "None"};
    /** Predicates paired with the indexes of TABLE_MODE_NAMES. */
    private static final String[] TABLE_CLASS_FILTERS = {FILTER_TRANSPARENTAPPLICATION, FILTER_TRANSPARENTCUSTOMER, FILTER_TRANSPARENTSYSTEM, FILTER_POOLED, FILTER_CLUSTER, FILTER_INTERNALTABLE, FILTER_VIEW, FILTER_APPENDTABLE, FILTER_ALL};
    /** When true, dictionary rows are treated as supplemental metadata rather than emitted table rows. */
    private boolean collectDescriptions = false;
    /** Emit simplified table names. */
    private boolean useSimpleNames = false;
    /** Use SAP descriptions as table names. */
    private boolean useLabels = false;
    /** Append SAP text descriptions as table metadata. */
    private boolean includeDescription = false;
    /** Optional list of included table names. */
    private ArrayList<String> tableNames;
    /** Optional list of included view names. */
    private ArrayList<String> viewNames;
    /** Descriptions read from DD02T, keyed by table name. */
    private Hashtable<String, String> tableDescriptions = new Hashtable<String, String>();
    /** True after the current dictionary request has produced all expected rows. */
    private boolean finished = false;
    /** Encoded dictionary pagination state. */
    private String paginationState = null;
    /** Number of rows processed in the current dictionary request. */
    private int processedRows = 0;
    /** Requested dictionary page size. */
    private int pageSize = 0;
    /** Pagination strategy name from the connection settings. */
    private String paginationScheme = DEFAULT_MODE;

    /**
     * Initializes the reader from connection settings and runs the dictionary queries.
     */
    public void execute(FunctionArguments input) throws ConversionException {
        configure(input);
        this.paginationScheme = this.connection.get(PROPERTY_PAGINATION_SCHEME);
        this.useSimpleNames = this.connection.getBoolean(PROPERTY_USE_SIMPLE_NAMES, this.useSimpleNames);
        // A Tables value in the function arguments wins over the connection setting. Views come
        // only from the connection.
        String list = StringUtil.defaultIfEmpty(this.params.getValue(PROPERTY_TABLES), this.connection.get(PROPERTY_TABLES));
        if (!StringUtil.isEmpty(list))
            this.tableNames = parseNameList(list);
        list = this.connection.get(PROPERTY_VIEWS);
        if (!StringUtil.isEmpty(list))
            this.viewNames = parseNameList(list);
        list = this.connection.get(PROPERTY_USE_LABELS);
        // Only the exact values "Tables" and "TablesAndColumns" enable this; any other value turns
        // it off.
        this.useLabels = StringUtil.isEqual(list, "Tables") || StringUtil.isEqual(list, "TablesAndColumns");
        list = this.connection.get(PROPERTY_INCLUDE_METADATA_DESCRIPTION);
        this.includeDescription = StringUtil.isEqual(list, "Tables") || StringUtil.isEqual(list, "TablesAndColumns");
        // Descriptions are read in full before any table row is emitted, because fetchPage looks
        // them up by name while emitting.
        if (this.useLabels || this.includeDescription) {
            char language = langCodeToChar(this.connection.get(PROPERTY_LANGUAGE));
            // finished starts false, so at least one request is made. The loop repeats only while
            // a request returns a full page.
            while (!this.finished) {
                setupPageRequest(true);
                readDescriptions(language);
            }
        }
        // The description pass leaves its own paging state behind. Resetting both fields starts
        // the table pass from the first row.
        this.paginationState = "";
        this.finished = false;
        while (!this.finished) {
            setupPageRequest(false);
            readTables();
        }
    }

    /**
     * Handles one dictionary row: stores a description or emits a table metadata record.
     */
    @Override
    public void fetchPage(RfcIterator rs) throws ConversionException {
        Vector row = rs.getRow();
        String tabName = ((String) row.get(0)).trim();
        String tabClass = ((String) row.get(1)).trim();
        // Rows are counted per request. With pageSize 0 the check below never matches, so one
        // request ends the loop.
        this.processedRows++;
        if (this.pageSize > 0 && this.processedRows == this.pageSize) {
            // This runs only on the last row of a full page, so tabName is the highest name when
            // rows come sorted by TABNAME. Example: pageSize 50000 and state "50000" give
            // "100000", or "100000|TABNAME > 'X'" under the key scheme when the last row is X.
            this.paginationState = buildNextKey(computeRowOffset(this.paginationState, this.paginationScheme) + this.processedRows, this.paginationScheme, tabName);
            this.finished = false;
        }
        if (this.collectDescriptions) {
            // In the description pass the query selects TABNAME,DDTEXT, so the second column holds
            // the description text, not a table class.
            this.tableDescriptions.put(tabName, tabClass);
        } else {
            String tableName = tabName;
            if (this.useSimpleNames)
                tableName = StringUtil.toSimpleName(tableName);
            if (this.useLabels || this.includeDescription) {
                // Removed on use, so a second row with the same name finds no description.
                String desc = this.tableDescriptions.remove(tabName);
                if (!StringUtil.isEmpty(desc)) {
                    if (this.useLabels)
                        tableName = this.useSimpleNames ? StringUtil.toSimpleName(desc) : desc;
                    if (this.includeDescription)
                        this.context.setOutput("Description", desc);
                }
            }
            this.context.setOutput("TableName", tableName);
            this.context.setOutput("other:saptablename", tabName);
            this.context.setOutput("other:tableClass", tabClass);
            this.context.setOutput("other:saptabletype", "SAPTable");
            // Only names in the Tables list are reported as TABLE. Rows found through Views or a
            // mode filter are reported as VIEW.
            if (isListedTable(tabName))
                this.context.setOutput("TableType", "TABLE");
            else
                this.context.setOutput("TableType", "VIEW");
            this.context.setOutput("IsInsertable", "false");
            this.context.setOutput("IsUpdateable", "false");
            this.context.setOutput("IsDeletable", "false");
            this.context.setOutput("IsStandardTable", isStandardName(tabName) ? "true" : "false");
            this.context.commitRow();
        }
    }

    /**
     * Queries DD02L for the tables matching the configured filter.
     */
    private void readTables() throws ConversionException {
        String mode = this.connection.get(PROPERTY_TABLE_MODE);
        // An empty mode means TransparentApplication, and "None" skips the table query entirely.
        mode = StringUtil.defaultIfEmpty(mode, TABLE_MODE_NAMES[0]);
        if (StringUtil.isEqual(mode, "None"))
            return;
        // The column order matters: fetchPage reads index 0 as the name and index 1 as the class.
        this.params.set("Cols", "TABNAME, TABCLASS");
        this.params.set("Table", "DD02L");
        StringBuilder query = buildTableFilter(mode);
        applyPagingCondition(this.paginationState, this.paginationScheme, query);
        this.params.set("Query", query.toString());
        this.context.execute(newReader(), this.params, this);
    }

    /**
     * Queries DD02T in the selected logon language for labels and descriptions.
     */
    private void readDescriptions(char language) throws ConversionException {
        this.params.set("Cols", "TABNAME,DDTEXT");
        this.params.set("Table", "DD02T");
        StringBuilder query = buildDescriptionFilter(language);
        applyPagingCondition(this.paginationState, this.paginationScheme, query);
        this.params.set("Query", query.toString());
        this.context.execute(newReader(), this.params, this);
    }

    /**
     * Adds deterministic ordering to the default and primary-key pagination modes.
     */
    private void applySortOrder(String scheme) throws ConversionException {
        // Ordering is requested only for the default and key schemes. GET_SORTED is preferred over
        // OrderBy, and if neither is supported no order is asked for.
        if (StringUtil.isEqual(scheme, DEFAULT_MODE) || StringUtil.isEqual(scheme, KEY_PARAM)) {
            if (StringUtil.toBoolean(this.params.getValue("SUPPORT_GET_SORTED"), false))
                this.params.set("GET_SORTED", "true");
            else if (StringUtil.toBoolean(this.params.getValue("SupportOrderBy"), false))
                this.params.set("OrderBy", "TABNAME ASCENDING");
        }
    }

    /**
     * Resolves the configured page size; zero disables paging.
     */
    private int getPageSize(String scheme) throws ConversionException {
        // The max-rows scheme always gets page size 0, which means a single request with no
        // paging.
        if (StringUtil.isEqual(scheme, MAX_ROWS_PARAM))
            return 0;
        int value = this.connection.getInt(PROPERTY_PAGE_SIZE, 50000);
        // Zero or a negative setting also disables paging. An unset value defaults to 50000 rows.
        if (value <= 0)
            value = 0;
        return value;
    }

    /**
     * Converts the pagination state to the numeric row index for the request.
     */
    private int parseRowIndex(String state, String scheme) throws ConversionException {
        // Under the key and max-rows schemes the request always starts at index 0, and the TABNAME
        // predicate moves the window instead. Other schemes read the state as a number, and a
        // non-numeric state gives 0.
        if (StringUtil.isEqual(scheme, KEY_PARAM) || StringUtil.isEqual(scheme, MAX_ROWS_PARAM))
            return 0;
        return StringUtil.toInt(state, 0);
    }

    /**
     * Extracts the prior dictionary row count for key and offset pagination schemes.
     */
    private int computeRowOffset(String state, String scheme) throws ConversionException {
        if (StringUtil.isEmpty(state))
            return 0;
        int offset = -1;
        if (StringUtil.isEqual(scheme, MAX_ROWS_PARAM))
            return 0;
        if (StringUtil.isEqual(scheme, KEY_PARAM)) {
            // Key state has the form "offset|predicate". Any other shape counts as offset 0.
            String[] parts = StringUtil.split(state, "|");
            if (parts != null && parts.length == 2)
                offset = StringUtil.toInt(parts[0], 0);
            else
                offset = 0;
        } else {
            offset = StringUtil.toInt(state, 0);
        }
        return offset;
    }

    /**
     * Builds the pagination state for the next request; the key scheme also
     * carries a table-name threshold predicate.
     */
    private String buildNextKey(int rowOffset, String scheme, String key) throws ConversionException {
        String value = StringUtil.intToString(rowOffset);
        // Example: offset 100 with last name X gives "100|TABNAME > 'X'"; other schemes give just
        // "100".
        if (StringUtil.isEqual(scheme, KEY_PARAM))
            value = rowOffset + "|" + "TABNAME > '" + key + "'";
        return value;
    }

    /**
     * Adds the remaining primary-key predicate to the dictionary query.
     */
    private void applyPagingCondition(String state, String scheme, StringBuilder query) throws ConversionException {
        // An empty state on the first request adds nothing. The appended AND relies on both filter
        // builders wrapping their name lists in parentheses.
        if (StringUtil.isEqual(scheme, KEY_PARAM) && !StringUtil.isEmpty(state)) {
            String[] parts = StringUtil.split(state, "|");
            if (parts.length == 2)
                query.append(" AND ").append(parts[1]);
        }
    }

    /**
     * Updates row limits and cursor parameters for the next dictionary request.
     */
    private void setupPageRequest(boolean index) throws ConversionException {
        this.collectDescriptions = index;
        // Set before each request; only a full page in fetchPage clears it, so a short page ends
        // the loop. A final page that is exactly full costs one extra empty request.
        this.finished = true;
        this.processedRows = 0;
        // Stream mode asks for all rows in one request, so the loop runs once.
        if (isStreamMode()) {
            this.pageSize = 0;
            this.params.set("RowCount", "0");
            this.params.set("RowIndex", "0");
        } else {
            applySortOrder(this.paginationScheme);
            this.pageSize = getPageSize(this.paginationScheme);
            int offset = parseRowIndex(this.paginationState, this.paginationScheme);
            // RowCount equals pageSize, so fetchPage's equality check detects a full page.
            this.params.set("RowCount", StringUtil.intToString(this.pageSize));
            this.params.set("RowIndex", StringUtil.intToString(offset));
        }
    }

    /**
     * Builds the DD02L table-name and table-class filter for the configured mode.
     */
    private StringBuilder buildTableFilter(String mode) {
        StringBuilder query = new StringBuilder();
        if (tableNames != null) {
            for (int x = 0; x < tableNames.size(); x++) {
                // A "*" entry clears everything built so far, including names from the other list,
                // and stops reading this list.
                if (StringUtil.isEqual(tableNames.get(x), "*")) {
                    query.setLength(0);
                    break;
                }
                query.append("TABNAME = '").append(tableNames.get(x)).append("'");
                // Example: Tables "A,B" gives "TABNAME = 'A' OR TABNAME = 'B'".
                if (x < tableNames.size() - 1)
                    query.append(" OR ");
            }
        }
        if (viewNames != null) {
            // Tables and Views names are joined into one OR list.
            if (query.length() > 0)
                query.append(" OR ");
            for (int x = 0; x < viewNames.size(); x++) {
                if (StringUtil.isEqual(viewNames.get(x), "*")) {
                    query.setLength(0);
                    break;
                }
                query.append("TABNAME = '").append(viewNames.get(x)).append("'");
                if (x < viewNames.size() - 1)
                    query.append(" OR ");
            }
        }
        // The mode filter is used only when no names remain. Mode "*" selects all active entries.
        if (query.length() == 0) {
            if (!StringUtil.isEqual(mode, "*")) {
                boolean found = false;
                // The loop is bounded by the filter array, so "None", the last mode name, has no
                // filter. readTables returns before reaching here for it.
                for (int x = 0; x < TABLE_CLASS_FILTERS.length; x++) {
                    if (StringUtil.isEqual(TABLE_MODE_NAMES[x], mode)) {
                        query.append(TABLE_CLASS_FILTERS[x]);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // "Custom" takes the CustomTableFilter setting, a leading "where " is cut off,
                    // and any other text is used as the predicate as written.
                    if (StringUtil.isEqual(mode, "Custom"))
                        mode = this.connection.get("CustomTableFilter");
                    else if (StringUtil.startsWith(mode, "where ", true))
                        mode = mode.substring(6);
                    query.append(mode);
                }
            } else {
                query.append(FILTER_ALL);
            }
        }
        // in parentheses, as paging appends "AND TABNAME > ..."
        if (query.length() > 0)
            query.insert(0, "( ").append(" )");
        return query;
    }

    /**
     * Builds the DD02T predicate for selected tables, selected views, and language.
     */
    private StringBuilder buildDescriptionFilter(char language) {
        // Example with Tables "A,B" and language E: "( ( TABNAME = 'A' OR TABNAME = 'B' ) ) AND (
        // DDLANGUAGE = 'E' AND AS4LOCAL = 'A' )".
        StringBuilder query = new StringBuilder();
        if (tableNames != null) {
            for (int x = 0; x < tableNames.size(); x++) {
                if (StringUtil.isEqual(tableNames.get(x), "*")) {
                    query.setLength(0);
                    break;
                }
                // The opening bracket goes before the first name and the closing one after the
                // last. A "*" clears the builder, so an unclosed bracket never survives.
                if (x == 0)
                    query.append(" ( ");
                query.append(" TABNAME = '").append(tableNames.get(x)).append("'");
                if (x < tableNames.size() - 1)
                    query.append(" OR ");
                else
                    query.append(" ) ");
            }
        }
        if (viewNames != null) {
            if (query.length() > 0)
                query.append(" OR ");
            for (int x = 0; x < viewNames.size(); x++) {
                if (StringUtil.isEqual(viewNames.get(x), "*")) {
                    query.setLength(0);
                    break;
                }
                if (x == 0)
                    query.append(" ( ");
                query.append(" TABNAME = '").append(viewNames.get(x)).append("'");
                if (x < viewNames.size() - 1)
                    query.append(" OR ");
                else
                    query.append(" ) ");
            }
        }
        if (query.length() > 0)
            query.insert(0, "( ").append(" ) AND ");
        // The language clause is always added, so with no names or a "*" every description in that
        // language is read.
        query.append(" ( DDLANGUAGE = '").append(language).append("' AND AS4LOCAL = 'A' )");
        return query;
    }

    /**
     * True when name appears in the Tables list.
     */
    private boolean isListedTable(String name) {
        boolean result = false;
        // With no Tables list the result is always false.
        if (tableNames != null && tableNames.size() > 0) {
            for (String i : tableNames) {
                if (StringUtil.isEqual(i, name)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Parses the comma-separated Tables and Views settings.
     */
    private ArrayList<String> parseNameList(String s) throws ConversionException {
        ArrayList<String> list = new ArrayList<String>();
        TokenReader stream = new TokenReader(s);
        try {
            // Commas only separate names. Every other token is normalized and kept, duplicates
            // included.
            while (!stream.peek().isEnd()) {
                if (stream.peek().matches(",")) {
                    stream.next();
                    continue;
                }
                list.add(StringUtil.normalize(stream.next().value));
            }
        } catch (Exception e) {
            // Any tokenizer failure is rethrown through ErrorFactory.wrap.
            throw ErrorFactory.wrap(e);
        }
        return list;
    }

}
