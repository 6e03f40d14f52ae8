/*
 * Decides which parts of a table query are pushed down to a ReadTableQuery. execute loads the
 * table's type and class, sets replicateDateMode for stream reads that have a replicate date-time
 * filter, and builds or reuses the query from the select before deferring to the base class. The
 * support checks consult that query, the mode and cached ExecutionOptions. queryArguments
 * separately builds an argument list.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SapTableSourceAdapter extends BaseTableSource {

    private String tableName = "";
    private String tableType = "";
    private String tableClass = "";
    /**
     * Created on the first execute and reused after that, so its field table and options come from
     * the table seen first.
     */
    private ReadTableQuery readQuery;
    private ExecutionOptions executionOptions;
    /**
     * When true, the count, predicate, condition-part and condition-group checks all answer false.
     */
    private boolean replicateDateMode = false;

    private void loadTableInfo(TableRef tableRef) {
        if (super.acceptsTable(tableRef)) {
            tableName = tableRef.getTableName();
            try {
                TableMetadata tableInfo = PropertiesParser.getTableInfo((Connection2) context, tableRef.getCatalog(), tableRef.getSchema(),
                                tableName);
                // A table without a saptabletype attribute is treated as SAPQuery.
                tableType = StringUtil.defaultIfEmpty(tableInfo.getAttribute("other:saptabletype"), "SAPQuery");
                tableClass = tableInfo.getAttribute("other:tableClass");
            } catch (Exception e) {}
        }
    }

    @Override
    protected boolean supportsColumn(ColumnClause columnClause, FilterContext context) {
        if (readQuery != null && (columnClause instanceof FormulaColumn)) {
            if (StringUtil.equalsIgnoreCase(columnClause.getName(), "count")) {
                if (this.replicateDateMode) {
                    return false;
                }

                // Once a query exists, a count formula is pushed down only in CountOnly count mode
                // and never in replicate mode; other columns go to the base check.
                return StringUtil.equalsIgnoreCase(readQuery.getCountModeName(), "CountOnly");
            }
        }
        return super.supportsColumn(columnClause, context);
    }

    @Override
    protected boolean supportsCondition(Condition condition, FilterContext context) {
        if (readQuery != null) {
            List unsupported = readQuery.getUnsupported();
            // If the query rejected any expression, each one is marked as not pushed down and the
            // condition is refused. Otherwise every condition is accepted whatever its content.
            if (unsupported.size() > 0) {
                Iterator iter = unsupported.iterator();
                while (iter.hasNext()) {
                    Expression c = (Expression) iter.next();
                    markNotPushedDown(c);
                }
                return false;
            } else {
                return true;
            }
        }
        return super.supportsCondition(condition, context);
    }

    @Override
    protected boolean supportsPredicate(Predicate expr, FilterContext context) {
        if (this.replicateDateMode) {
            return false;
        }

        ExecutionOptions options = getExecutionOptions();
        // With cached options, predicates need supportsOrderBy and a TRANSP or CLUSTER table
        // class; any other class is refused.
        if (options != null) {
            return options.supportsOrderBy
                            && (StringUtil.equalsIgnoreCase("TRANSP", tableClass) || StringUtil.equalsIgnoreCase("CLUSTER", tableClass));
        }
        return super.supportsPredicate(expr, context);
    }

    @Override
    protected boolean supportsConditionPart(Condition condition) {
        if (this.replicateDateMode) {
            return false;
        }
        return super.supportsConditionPart(condition);
    }

    @Override
    protected boolean supportsConditionGroup(Condition condition) {
        if (this.replicateDateMode) {
            return false;
        }
        return super.supportsConditionGroup(condition);
    }

    @Override
    protected ReadResult execute(QueryNode queryNode) {
        loadTableInfo(queryNode.getTableRef());
        boolean isStreamReadMode = TableReadBase.isStreamReadMode(context);
        this.replicateDateMode = isStreamReadMode
                        && SapTableReader3.hasReplicateDateTimeFilter(queryNode.getCriteria());
        // Server-side counting is requested for stream reads or when SupportServerSideCount is
        // true.
        boolean k = isStreamReadMode
                        || StringUtil.toBoolean(context.get("SupportServerSideCount"), false);
        try {
            if (readQuery == null) {
                readQuery = new ReadTableQuery();
                readQuery.setFieldTable(PropertiesParser.getSortKeys(context, tableName));
                readQuery.setOptimizeFilters(StringUtil.equalsIgnoreCase(context.get("InitialValueMode"), "Null"));
                readQuery.setFunctionName(context.get("ReadTableFunction"));

                ExecutionOptions options = getExecutionOptions();
                if (options != null) {
                    // Formulas are enabled when ordering or sorted reads are supported; without
                    // cached options the query keeps its default.
                    boolean canExecuteInCloud = options.supportsOrderBy || options.supportsGetSorted;
                    readQuery.setFormulaEnabled(canExecuteInCloud);
                }
            }
            // SAPTable builds the full query with the count flag, SAPQuery builds only range
            // filters, and other types leave the query as it is.
            if (StringUtil.equalsIgnoreCase(tableType, "SAPTable")) {
                readQuery.buildQuery(queryNode.getSelect(), false, k);
            } else if (StringUtil.equalsIgnoreCase(tableType, "SAPQuery")) {
                readQuery.buildRangeFilters(queryNode.getSelect(), true);
            }
        } catch (Exception e) {}
        return super.execute(queryNode);
    }

    // The arguments of EXECUTEQUERY for a table of type SAP Query: its user group, name and workspace, and the
    // WHERE parts on its selection fields as selections (a Variant or Workspace condition as that argument).
    public static List<String> queryArguments(Connection2 conn, TableMetadata info, SelectStatement query) throws ConversionException {
        // Names and values alternate in the list, and Queryname falls back to the table's own
        // name.
        List<String> args = new ArrayList<>(Arrays.asList("UserGroup", info.getAttribute("other:usergroup"), "Queryname",
                StringUtil.defaultIfEmpty(info.getAttribute("other:saptablename"), info.getName()), "Workspace", info.getAttribute("other:workspace")));
        ReadTableQuery selections = new ReadTableQuery();
        selections.setFieldTable(PropertiesParser.getSortKeys(conn, info.getName()));
        selections.buildRangeFilters(query, true);
        for (RangeFilter f : selections.getRangeFilters()) {
            // A filter with a negative index adds its field name and low value as one pair. Any
            // other filter adds five labelled pairs, for example index 0 gives ParamIndex#, 0,
            // ParamName# and the field, then operator, low and high.
            args.addAll(f.index < 0 ? Arrays.asList(f.fieldName, f.low) : Arrays.asList("ParamIndex#", Integer.toString(f.index),
                    "ParamName#", f.fieldName, "ParamRangeOption#", f.operator, "ParamLowerLimit#", f.low, "ParamUpperLimit#", f.high));
        }
        return args;
    }

    private ExecutionOptions getExecutionOptions() {
        // Read from the connection cache under SYS_INFO_KEY plus "_" and the system id; a null
        // result is looked up again on the next call.
        if (this.executionOptions == null) {
            Connection2 cntx = (Connection2) context;
            String key = TableReadBase.SYS_INFO_KEY + "_" + cntx.getSystemId();
            this.executionOptions = (ExecutionOptions) cntx.getCache().get(key);
        }
        return executionOptions;
    }
}
