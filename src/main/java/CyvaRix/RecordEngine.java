package CyvaRix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// Runs parsed statements for a connection. Each base table is read through the provider (RFCGETTABLE, with
// what SapTableSourceAdapter lets SAP do); what is left (filters, expressions, joins, grouping, order,
// limit) is evaluated here, in memory, row by row.
public class RecordEngine implements Engine {
    private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "MIN", "MAX", "AVG");

    private final ConnectionContext context;
    private final RecordCache cache;
    private NormalizationConfig names;
    private QueryTracer tracer;
    private String explained;
    // The values of the calls of functions that aren't volatile with constant arguments: one per statement.
    private final Map<FunctionCall, Object> once = new java.util.IdentityHashMap<>();

    public RecordEngine(ConnectionContext context, RecordCache cache) {
        this.context = context;
        this.cache = cache;
    }

    public ConnectionContext getContext() {
        return context;
    }

    // How table and column names compare: the provider's NormalizationOptions.
    private NormalizationConfig names() {
        if (names == null) {
            names = (NormalizationConfig) ProviderRegistry.defaultOptions.get(ProviderOption.NormalizationOptions);
        }
        return names;
    }

    @Override
    public ResultSource execute(QueryRequest request, Object[] parameters) throws ConversionException {
        Statement statement = request.getStatement();
        once.clear();
        if (statement instanceof QueryStatement) {
            new RuleRunner(new CachingMetaData(connection())).rewrite(statement);
            Table result = query((QueryStatement) statement, parameters, null);
            return new RecordSet(result.columns.toArray(new ColumnDescriptor2[0]), result.rows);
        }
        if (statement instanceof ExplainStatement) {
            return explain((ExplainStatement) statement, parameters);
        }
        if (statement instanceof CallStatement) {
            return call(request, parameters);
        }
        if (statement instanceof ValuesStatement) {
            return values((ValuesStatement) statement, parameters);
        }
        // COMMIT, ROLLBACK, BEGIN and START TRANSACTION: the connection's commit(), rollback() and
        // setAutoCommit(false) (the TRANSACTION operation); no rows
        if (statement instanceof TransactionStatement t
                && List.of("COMMIT", "ROLLBACK", "BEGIN", "START").contains(t.getKeyword())) {
            switch (t.getKeyword()) {
                case "COMMIT" -> connection().commit();
                case "ROLLBACK" -> connection().rollback();
                default -> connection().setAutoCommit(false);
            }
            return new RecordSet(new ColumnDescriptor2[0], new ArrayList<>());
        }
        throw ErrorFactory.create(new ErrorMessage("The statement can't be run here: " + request.getSql()));
    }

    // VALUES: the rows evaluated, typed by the first row's values through RowSetAdapter.
    private ResultSource values(ValuesStatement statement, Object[] parameters) throws ConversionException {
        Row none = new Row(new Table(), new Object[0], null);
        ColumnList<ValueNode> rows = new ColumnList<>();
        for (List<Expression> items : statement.getRows()) {
            ValueNode[] cells = new ValueNode[items.size()];
            for (int i = 0; i < cells.length; i++) {
                Object v = eval(items.get(i), none, parameters);
                cells[i] = new SqlValue(v == null ? Types.VARCHAR : typeOf(v), v);
            }
            rows.add(new CompositeNode(cells));
        }
        try {
            RowSource adapter = RowSetAdapter.create(new QueryResult(new ColumnList<>(), rows));
            List<Object[]> read = new ArrayList<>();
            while (adapter.next()) {
                Object[] values = new Object[adapter.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = adapter.getValue(i);
                }
                read.add(values);
            }
            return new RecordSet(adapter.getColumns(), read);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    // Rows with the column names and their tables (the qualifier each column can be named with).
    final class Table {
        final List<String> qualifiers = new ArrayList<>();
        final List<ColumnDescriptor2> columns = new ArrayList<>();
        final List<Object[]> rows = new ArrayList<>();
        boolean offsetApplied;

        void addColumn(String qualifier, ColumnDescriptor2 column) {
            qualifiers.add(qualifier == null ? null : qualifier.toLowerCase(Locale.ROOT));
            columns.add(column);
        }

        int find(String qualifier, String name) {
            for (int i = 0; i < columns.size(); i++) {
                if (names().sameName(columns.get(i).getName(), name)
                        && (qualifier == null || qualifiers.get(i) != null && names().sameName(qualifier, qualifiers.get(i)))) {
                    return i;
                }
            }
            return -1;
        }
    }

    // A row being evaluated; outer is the row of the query around a subquery.
    private static final class Row {
        final Table table;
        final Object[] values;
        final Row outer;
        List<Row> group;

        Row(Table table, Object[] values, Row outer) {
            this.table = table;
            this.values = values;
            this.outer = outer;
        }
    }

    // EXPLAIN: the query rewritten and run with the plan traced; the plan tree, a line a row.
    private ResultSource explain(ExplainStatement explain, Object[] parameters) throws ConversionException {
        QueryStatement q = explain.getQuery();
        String written = sqlText(q);
        new RuleRunner(new CachingMetaData(connection())).rewrite(q);
        q.setParameters(ParameterList.of(parameters));
        tracer = new ExplainPlanTracer(1, null, false);
        explained = written;
        try {
            query(q, parameters, null);
            List<Object[]> rows = new ArrayList<>();
            for (String line : tracer.getOutput().split("\r\n")) {
                rows.add(new Object[] {line});
            }
            return new RecordSet(new ColumnDescriptor2[] {new ColumnDescriptor2("PLAN", Types.VARCHAR, 0)}, rows);
        } finally {
            tracer = null;
        }
    }

    private static String sqlText(Object node) {
        try {
            return IdentifierFormatter.getInstance().format(node);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
    }

    Table query(QueryStatement statement, Object[] parameters, Row outer) throws ConversionException {
        if (tracer == null) {
            return run(statement, parameters, outer);
        }
        tracer.begin(statement, statement instanceof CompoundStatement ? "UNION" : "SELECT");
        if (explained != null) {
            tracer.message("as written: " + explained, MessageLevel.INFO);
            tracer.parameters(statement);
            explained = null;
        }
        try {
            Table result = run(statement, parameters, outer);
            tracer.message(result.rows.size() + " rows", MessageLevel.INFO);
            tracer.end(null);
            return result;
        } catch (RuntimeException | ConversionException e) {
            tracer.end(e);
            throw e;
        }
    }

    private Table run(QueryStatement statement, Object[] parameters, Row outer) throws ConversionException {
        Table result;
        if (statement instanceof CompoundStatement) {
            CompoundStatement union = (CompoundStatement) statement;
            result = query(union.getLeft(), parameters, outer);
            Table right = query(union.getRight(), parameters, outer);
            if (right.columns.size() != result.columns.size()) {
                throw ErrorFactory.create(new ErrorMessage("The queries of a UNION must have the same number of columns."));
            }
            result.rows.addAll(right.rows);
            if (union.getOperator() == SetOperator.UNION) {
                distinct(result);
            }
        } else {
            result = select((SelectStatement) statement, parameters, outer);
        }
        return limit(result, statement, result.offsetApplied);
    }

    private Table select(SelectStatement select, Object[] parameters, Row outer) throws ConversionException {
        Table source = from(select, parameters, outer);
        Expression where = withoutPseudoColumns(DateRangeBase.resolve(select.getWhere(), connection()), source);
        List<Row> rows = new ArrayList<>();
        for (Object[] values : source.rows) {
            Row row = new Row(source, values, outer);
            if (where == null || isTrue(eval(where, row, parameters))) {
                rows.add(row);
            }
        }
        boolean grouped = !select.getGroupBy().isEmpty() || select.getHaving() != null || hasAggregate(select.getColumns());
        if (grouped) {
            rows = group(select, source, rows, parameters, outer);
        }

        ColumnList<Expression> items = expand(select.getColumns(), source);
        Table result = new Table();
        result.offsetApplied = source.offsetApplied;
        for (int i = 0; i < items.size(); i++) {
            result.addColumn(null, describe(items.get(i), source, i));
        }
        List<Object[]> sortKeys = new ArrayList<>();
        for (Row row : rows) {
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = eval(items.get(i), row, parameters);
            }
            result.rows.add(values);
            sortKeys.add(sortKey(select, items, result, values, row, parameters));
        }
        typeColumns(result);
        if (!select.getOrderBy().isEmpty()) {
            sort(select, result, sortKeys);
        }
        // _ROW_NUMBER_() gives -1; its values are the rows' positions in the result.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof FunctionCall && FunctionRegistry.get(items.get(i).getName()) instanceof RowNumberColumn) {
                for (int r = 0; r < result.rows.size(); r++) {
                    result.rows.get(r)[i] = r + 1L;
                }
            }
        }
        if (select.isDistinct()) {
            distinct(result);
        }
        return result;
    }

    // The FROM part: one table, a derived table, or tables joined, as one table of rows.
    private Table from(SelectStatement select, Object[] parameters, Row outer) throws ConversionException {
        List<TableRef> tables = select.getFromTables();
        if (tables == null || tables.isEmpty()) {
            Table none = new Table();
            none.rows.add(new Object[0]);
            return none;
        }
        Table result = null;
        for (TableRef ref : tables) {
            Table next = table(ref, select, parameters, outer);
            result = result == null ? next : join(result, next, JoinType.CROSS, null, null, parameters, outer);
        }
        return result;
    }

    private Table table(TableRef ref, SelectStatement select, Object[] parameters, Row outer) throws ConversionException {
        if (ref.getUnpivot() != null) {
            return unpivot(ref, table(ref.getNestedTable(), select, parameters, outer));
        }
        if (ref.isJoin()) {
            Table left = table(ref.getNestedTable(), select, parameters, outer);
            ColumnLink link = ref.getLink();
            Table right = table(link.getTable(), select, parameters, outer);
            return join(left, right, link.getKind(), link.getCondition(), link.getColumns(), parameters, outer);
        }
        Table source;
        String qualifier;
        if (ref.isDerived()) {
            source = query(ref.getSubquery(), parameters, outer);
            qualifier = ref.getAlias();
        } else {
            source = read(ref, select.getFromTables().size() == 1 && select.getFromTables().get(0) == ref ? select : null, parameters);
            qualifier = ref.getAlias() != null ? ref.getAlias() : ref.getTableName();
        }
        Table named = new Table();
        for (ColumnDescriptor2 column : source.columns) {
            named.addColumn(qualifier, column);
        }
        named.rows.addAll(source.rows);
        named.offsetApplied = source.offsetApplied;
        return named;
    }

    private Table unpivot(TableRef ref, Table input) throws ConversionException {
        DataSet data = new DataSet(input.columns.toArray(new ColumnDescriptor2[0]));
        for (Object[] values : input.rows) {
            data.add(new DataRow(values));
        }
        Table result = new Table();
        try {
            data = RowsOperator.unpivot(ref.getUnpivot(), data, this);
        } catch (ConversionException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw ErrorFactory.wrap(e);
        }
        for (ColumnDescriptor2 column : data.getColumns()) {
            result.addColumn(ref.getAlias(), column);
        }
        for (DataRow row : data) {
            result.rows.add(row.getValues());
        }
        return result;
    }

    private Table join(Table left, Table right, JoinType kind, Condition on, List<String> using, Object[] parameters, Row outer)
            throws ConversionException {
        Table joined = new Table();
        joined.qualifiers.addAll(left.qualifiers);
        joined.qualifiers.addAll(right.qualifiers);
        joined.columns.addAll(left.columns);
        joined.columns.addAll(right.columns);
        List<String> shared = using;
        if (kind == JoinType.NATURAL) {
            shared = new ArrayList<>();
            for (ColumnDescriptor2 c : left.columns) {
                if (right.find(null, c.getName()) >= 0) {
                    shared.add(c.getName());
                }
            }
        }
        boolean[] rightMatched = new boolean[right.rows.size()];
        for (Object[] l : left.rows) {
            boolean matched = false;
            for (int r = 0; r < right.rows.size(); r++) {
                Object[] values = concat(l, right.rows.get(r));
                if (matches(left, right, values, shared, on, joined, parameters, outer)) {
                    joined.rows.add(values);
                    matched = true;
                    rightMatched[r] = true;
                }
            }
            if (!matched && (kind == JoinType.LEFT || kind == JoinType.FULL)) {
                joined.rows.add(concat(l, new Object[right.columns.size()]));
            }
        }
        if (kind == JoinType.RIGHT || kind == JoinType.FULL) {
            for (int r = 0; r < right.rows.size(); r++) {
                if (!rightMatched[r]) {
                    joined.rows.add(concat(new Object[left.columns.size()], right.rows.get(r)));
                }
            }
        }
        return joined;
    }

    private boolean matches(Table left, Table right, Object[] values, List<String> shared, Condition on, Table joined,
                            Object[] parameters, Row outer) throws ConversionException {
        if (shared != null) {
            for (String name : shared) {
                int l = left.find(null, name);
                int r = right.find(null, name);
                if (l < 0 || r < 0 || values[l] == null || values[left.columns.size() + r] == null
                        || compare(values[l], values[left.columns.size() + r]) != 0) {
                    return false;
                }
            }
        }
        return on == null || isTrue(eval(on, new Row(joined, values, outer), parameters));
    }

    private static Object[] concat(Object[] a, Object[] b) {
        Object[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    // One row a group (one group in all without GROUP BY), kept where HAVING holds.
    private List<Row> group(SelectStatement select, Table source, List<Row> rows, Object[] parameters, Row outer)
            throws ConversionException {
        Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();
        for (Row row : rows) {
            List<Object> key = new ArrayList<>();
            for (Expression e : select.getGroupBy()) {
                key.add(normalizeKey(eval(e, row, parameters)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
        if (groups.isEmpty() && select.getGroupBy().isEmpty()) {
            groups.put(List.of(), new ArrayList<>());
        }
        List<Row> result = new ArrayList<>();
        for (List<Row> members : groups.values()) {
            Row first = members.isEmpty() ? new Row(source, new Object[source.columns.size()], outer) : members.get(0);
            Row row = new Row(source, first.values, outer);
            row.group = members;
            if (select.getHaving() == null || isTrue(eval(select.getHaving(), row, parameters))) {
                result.add(row);
            }
        }
        return result;
    }

    // The WHERE without its AND-parts on pseudo columns (ReplicateDateTimeColumn): SAP applied those.
    private static Expression withoutPseudoColumns(Expression where, Table source) {
        if (where instanceof LogicalCondition && ((LogicalCondition) where).getOperator() == LogicalOperator.And) {
            LogicalCondition and = (LogicalCondition) where;
            Expression left = withoutPseudoColumns(and.getLeft(), source);
            Expression right = withoutPseudoColumns(and.getRight(), source);
            return left == null ? right : right == null ? left : new LogicalCondition(left, LogicalOperator.And, right);
        }
        if (where instanceof ComparisonExpression) {
            for (Expression side : List.of(((ComparisonExpression) where).getLeft(), ((ComparisonExpression) where).getRight())) {
                if (side instanceof ColumnReference) {
                    int i = source.find(((ColumnReference) side).getQualifierName(), ((ColumnReference) side).getColumnName());
                    if (i >= 0 && StringUtil.toBoolean(source.columns.get(i).getAttribute("IsPseudoColumn"), false)) {
                        return null;
                    }
                }
            }
        }
        return where;
    }

    private static boolean hasAggregate(List<Expression> items) {
        for (Expression e : items) {
            if (containsAggregate(e)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsAggregate(Expression e) {
        if (e instanceof FunctionCall && AGGREGATES.contains(e.getName().toUpperCase(Locale.ROOT))) {
            return true;
        }
        return hasAggregate(BaseTableSource.children(e));
    }

    // The select list with * (or t.*) replaced by the columns of the source.
    private static ColumnList<Expression> expand(List<Expression> items, Table source) {
        ColumnList<Expression> expanded = new ColumnList<>();
        for (Expression e : items) {
            if (e instanceof ColumnReference && ((ColumnReference) e).isStar()) {
                String qualifier = ((ColumnReference) e).getQualifierName();
                for (int i = 0; i < source.columns.size(); i++) {
                    if ((qualifier == null || qualifier.equalsIgnoreCase(source.qualifiers.get(i))) && !source.columns.get(i).isHidden()) {
                        expanded.add(new ColumnReference(source.qualifiers.get(i), source.columns.get(i).getName()));
                    }
                }
            } else {
                expanded.add(e);
            }
        }
        return expanded;
    }

    // The result column of a select item: named by its alias, its column or its text; typed by its column
    // when it is one, else by its values (typeColumns).
    private static ColumnDescriptor2 describe(Expression e, Table source, int index) {
        String name = e.hasAlias() ? e.getAlias() : null;
        if (e instanceof ColumnReference) {
            ColumnReference c = (ColumnReference) e;
            int i = source.find(c.getQualifierName(), c.getColumnName());
            if (i >= 0) {
                ColumnDescriptor2 base = source.columns.get(i);
                ColumnDescriptor2 column = new ColumnDescriptor2(name != null ? name : base.getName(), base.getDataType(), index);
                column.setAttribute("ColumnSize", Integer.toString(base.getColumnSize()));
                column.setAttribute("NumericScale", Integer.toString(base.getScale()));
                return column;
            }
        }
        if (name == null) {
            name = e instanceof FunctionCall ? ((FunctionCall) e).getName() : "Column" + (index + 1);
        }
        return new ColumnDescriptor2(name, Types.NULL, index);
    }

    private static void typeColumns(Table result) {
        for (int i = 0; i < result.columns.size(); i++) {
            ColumnDescriptor2 c = result.columns.get(i);
            if (c.getDataType() != Types.NULL) {
                continue;
            }
            int type = Types.VARCHAR;
            for (Object[] row : result.rows) {
                if (row[i] != null) {
                    type = typeOf(row[i]);
                    break;
                }
            }
            result.columns.set(i, new ColumnDescriptor2(c.getName(), type, i));
        }
    }

    private static int typeOf(Object value) {
        if (value instanceof Long || value instanceof Integer) {
            return Types.BIGINT;
        }
        if (value instanceof BigDecimal) {
            return Types.DECIMAL;
        }
        if (value instanceof Double) {
            return Types.DOUBLE;
        }
        if (value instanceof Boolean) {
            return Types.BOOLEAN;
        }
        if (value instanceof java.sql.Date) {
            return Types.DATE;
        }
        if (value instanceof java.sql.Time) {
            return Types.TIME;
        }
        if (value instanceof java.sql.Timestamp) {
            return Types.TIMESTAMP;
        }
        return Types.VARCHAR;
    }

    // ORDER BY keys of a row: an item named by position reads the result value; others are evaluated
    // on the source row.
    private Object[] sortKey(SelectStatement select, List<Expression> items, Table result, Object[] values, Row row,
                             Object[] parameters) throws ConversionException {
        ColumnList<OrderByItem> order = select.getOrderBy();
        Object[] key = new Object[order.size()];
        for (int k = 0; k < key.length; k++) {
            Expression e = order.get(k).getExpression();
            int index = -1;
            // (an alias of the select list is replaced by its expression already: AliasRewriter)
            if (e instanceof Literal && ((Literal) e).getType() == ValueType.NUMBER) {
                index = Integer.parseInt(((Literal) e).getValue()) - 1;
            }
            key[k] = index >= 0 && index < values.length ? values[index] : eval(e, row, parameters);
        }
        return key;
    }

    private static void sort(SelectStatement select, Table result, List<Object[]> keys) {
        ColumnList<OrderByItem> order = select.getOrderBy();
        Integer[] positions = new Integer[result.rows.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = i;
        }
        Comparator<Integer> byKeys = (a, b) -> {
            for (int k = 0; k < order.size(); k++) {
                int c = compareNullsFirst(keys.get(a)[k], keys.get(b)[k]);
                if (c != 0) {
                    return order.get(k).getOrder() == SortOrder.Desc ? -c : c;
                }
            }
            return 0;
        };
        Arrays.sort(positions, byKeys);
        List<Object[]> sorted = new ArrayList<>();
        for (Integer p : positions) {
            sorted.add(result.rows.get(p));
        }
        result.rows.clear();
        result.rows.addAll(sorted);
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    private static void distinct(Table table) {
        Set<List<Object>> seen = new LinkedHashSet<>();
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : table.rows) {
            List<Object> key = new ArrayList<>();
            for (Object v : row) {
                key.add(normalizeKey(v));
            }
            if (seen.add(key)) {
                kept.add(row);
            }
        }
        table.rows.clear();
        table.rows.addAll(kept);
    }

    private static Object normalizeKey(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros() : v instanceof Number
                ? new BigDecimal(v.toString()).stripTrailingZeros() : v;
    }

    private static Table limit(Table table, QueryStatement statement, boolean offsetApplied) {
        int offset = offsetApplied ? 0 : Math.max(0, statement.getOffset());
        int limit = statement.getLimit();
        if (offset == 0 && limit < 0) {
            return table;
        }
        List<Object[]> kept = new ArrayList<>();
        for (int i = offset; i < table.rows.size() && (limit < 0 || kept.size() < limit); i++) {
            kept.add(table.rows.get(i));
        }
        table.rows.clear();
        table.rows.addAll(kept);
        return table;
    }

    // ---- the provider

    private Connection2 connection() {
        return (Connection2) context.get("connection");
    }

    // Runs an operation of the provider on the query with a state store of its own, page by page while its
    // last row names a next page (rows@next); returns the pushed items.
    private List<RfcIterator> run(String operation, QueryRequest query, List<String> arguments) throws ConversionException {
        ConnectionContext statestore = new ConnectionContext();
        List<RfcIterator> items = new ArrayList<>();
        String next = null;
        do {
            List<String> all = new ArrayList<>(arguments);
            all.addAll(Arrays.asList("table", query.getTableName(), "rows@next", next));
            List<RfcIterator> page = connection().operation(operation, query, statestore, all.toArray(new String[0]));
            items.addAll(page);
            next = page.isEmpty() ? null : page.get(page.size() - 1).getValue("rows@next");
        } while (!StringUtil.isEmpty(next));
        return items;
    }

    // A base table: its columns from the metadata, its rows read with RFCGETTABLE (an SAP Query's with
    // EXECUTEQUERY). With the SELECT over this
    // table alone, the parts the QueryEvaluation source takes go to SAP; the engine still applies them all,
    // but an OFFSET that SAP applied (offsetApplied) only once.
    private Table read(TableRef ref, SelectStatement select, Object[] parameters) throws ConversionException {
        Connection2 conn = connection();
        SystemTable system = SystemTable.find(ref.getSchema(), ref.getTableName());
        if (system != null) {
            Table table = new Table();
            for (ColumnDescriptor2 c : system.getColumns()) {
                table.addColumn(null, c);
            }
            table.rows.addAll(system.load(conn, select == null ? null : select.getWhere()));
            return table;
        }
        String key = ref.getTableName() + "|" + (select == null ? "" : System.identityHashCode(select));
        Table cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        ColumnDescriptor2[] columns = PropertiesParser.getColumns(conn, ref.getTableName());
        TableMetadata info = PropertiesParser.getTableInfo(conn, null, null, ref.getTableName());
        boolean sapQuery = "SAPQuery".equalsIgnoreCase(info.getAttribute("other:saptabletype"));
        SelectStatement pushed = new SelectStatement(ParserContext.defaults());
        pushed.setFrom(TableRef.of(ref.getTableName()));
        pushed.setColumns(new ColumnList<>(List.of(new ColumnReference(null, "*"))));
        Table table = new Table();
        ReadResult result = null;
        if (select != null && !usesParameters(select)) {
            result = pushdown(conn).evaluate(forSource(select, conn));
            pushed = result.getQuery();
            table.offsetApplied = result.isLimitPushed() && select.getOffset() > 0 && !sapQuery;
        }
        for (ColumnDescriptor2 c : columns) {
            table.addColumn(null, c);
        }
        if (tracer != null) {
            traceRead(result, pushed, sapQuery);
        }
        for (RfcIterator row : sapQuery ? run("sapadoExecuteQuery", new QueryRequest(pushed), SapTableSourceAdapter.queryArguments(conn, info, pushed))
                : run("sapadoRFCGetTable", new QueryRequest(pushed), List.of())) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = typed(row.getValue(columns[i].getName()), columns[i].getDataType());
            }
            table.rows.add(values);
        }
        if (tracer != null) {
            tracer.end(null);
        }
        cache.put(key, table);
        return table;
    }

    // The read as a plan node: the query SAP is given, and the level and clauses of the source's pushdown analysis.
    private void traceRead(ReadResult result, SelectStatement pushed, boolean sapQuery) {
        PushdownAnalysis analysis = result == null ? null : result.getAnalysis();
        PushLevel level = analysis == null ? PushLevel.None : analysis.getState();
        tracer.operation(new PlanOperation(sqlText(pushed)), (sapQuery ? "EXECUTEQUERY " : "RFCGETTABLE ")
                + pushed.getFrom().getTableName(), level);
        ElementSet elements = new ElementSet();
        if (analysis != null) {
            for (ClauseType type : ClauseType.values()) {
                List<Object> items = analysis.getClauses().get(type);
                if (items != null && items.isEmpty()) {
                    elements.add(level, type.name());
                }
                for (Object item : items == null ? List.of() : items) {
                    elements.add(level, type + ": " + sqlText(item));
                }
            }
        }
        tracer.elements(elements, level);
    }

    private static BaseTableSource pushdown(Connection2 conn) throws ConversionException {
        OptionSet options = new OptionsExtension().apply(ProviderRegistry.defaultOptions, conn);
        try {
            BaseTableSource source = (BaseTableSource) ((Class<?>) options.get(ProviderOption.QueryEvaluation))
                    .getDeclaredConstructor().newInstance();
            source.setContext(conn);
            return source;
        } catch (ReflectiveOperationException e) {
            throw new ConversionException("The query evaluation of the provider could not be created.", e);
        }
    }

    // The SELECT as the source may take it: its plain columns instead of a select list that computes,
    // and no LIMIT/OFFSET when the rows are grouped or counted first.
    private static SelectStatement forSource(SelectStatement select, Connection2 conn) throws ConversionException {
        SelectStatement copy = new SelectStatement(select.getContext());
        copy.setFromTables(select.getFromTables());
        copy.setWhere((Condition) DateRangeBase.resolve(select.getWhere(), conn));
        copy.setOrderBy(select.getOrderBy());
        boolean plain = true;
        ColumnList<Expression> columns = new ColumnList<>();
        for (Expression e : select.getColumns()) {
            plain &= e instanceof ColumnReference;
            collect(e, columns);
        }
        copy.setColumns(plain ? select.getColumns() : columns);
        boolean grouped = select.isDistinct() || !select.getGroupBy().isEmpty() || select.getHaving() != null
                || hasAggregate(select.getColumns());
        copy.setLimit(grouped ? -1 : select.getLimit());
        copy.setOffset(grouped ? 0 : select.getOffset());
        return copy;
    }

    private static void collect(Expression e, List<Expression> columns) {
        if (e instanceof ColumnReference) {
            columns.add(e);
        }
        for (Expression child : BaseTableSource.children(e)) {
            collect(child, columns);
        }
    }

    // Whether a ? stands in the WHERE: its value is known only here, so SAP isn't asked to filter by it.
    private static boolean usesParameters(SelectStatement select) {
        return hasParameter(select.getWhere());
    }

    private static boolean hasParameter(Expression e) {
        if (e instanceof ParameterMarker) {
            return true;
        }
        for (Expression child : BaseTableSource.children(e)) {
            if (hasParameter(child)) {
                return true;
            }
        }
        return false;
    }

    // A value as SAP's text gives it, typed by the column's JDBC type.
    private static Object typed(String text, int type) {
        if (text == null) {
            return null;
        }
        try {
            switch (type) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
                    return Long.valueOf(text.trim());
                case Types.DECIMAL: case Types.NUMERIC:
                    return new BigDecimal(text.trim());
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
                    return Double.valueOf(text.trim());
                case Types.DATE:
                    return java.sql.Date.valueOf(text.trim());
                case Types.TIME:
                    return java.sql.Time.valueOf(text.trim());
                case Types.TIMESTAMP:
                    return java.sql.Timestamp.valueOf(text.trim());
                default:
                    return text;
            }
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    // EXEC or CALL: the rows the function pushes, with the columns in the order they first appear. Each
    // argument reaches it as a literal by name (a positional one named by the function's next import
    // parameter): in the statement for EXEC, as an argument of the operation for CALL. The provider's own
    // procedures run their operation with the arguments.
    private ResultSource call(QueryRequest request, Object[] parameters) throws ConversionException {
        CallStatement statement = request.getCallStatement();
        ColumnList<Expression> named = new ColumnList<>();
        List<String> arguments = new ArrayList<>();
        List<String> imports = new ArrayList<>();
        int position = 0;
        for (Expression a : statement.getArguments()) {
            String name = a.getName();
            if (!(a instanceof NamedArgument)) {
                if (imports.isEmpty()) {
                    for (ParamInfo p : connection().getProcedureParameters(null, null, statement.getTarget().getTableName())) {
                        if (StringUtil.equalsIgnoreCase(p.getAttribute("ParameterType"), "Import")) {
                            imports.add(p.getName());
                        }
                    }
                }
                if (position >= imports.size()) {
                    throw ErrorFactory.create(new ErrorMessage("The procedure takes " + imports.size() + " positional argument(s)."));
                }
                name = imports.get(position++);
            }
            Object value = eval(a instanceof NamedArgument ? ((NamedArgument) a).getValueExpression() : a, null, parameters);
            String text = value == null ? null : text(value);
            named.add(new NamedArgument(name, text == null ? Literal.nullValue() : new Literal(ValueType.STRING, text)));
            arguments.addAll(Arrays.asList(name, text));
        }
        QueryRequest literal = new QueryRequest(new CallStatement(statement.getKind(), statement.getTarget(), named,
                statement.getContext()), request.getSql());
        String own = ProviderRegistry.procedureOperation(statement.getTarget().getTableName());
        List<RfcIterator> items = own != null
                ? connection().operation(own, literal, new ConnectionContext(), arguments.toArray(new String[0]))
                : run("sapadoExecuteFunction", literal, arguments);
        List<String> names = new ArrayList<>();
        ParamInfo[] fields = own == null ? connection().getProcedureParameters(null, null, statement.getTarget().getTableName())
                : new ParamInfo[0];
        for (RfcIterator item : items) {
            List<String> carried = new ArrayList<>();
            for (String name : item.getNames()) {
                carried.add(name);
                // a null field carries no name: after its table's name, a row has the fields the function gives the table
                if (name.equalsIgnoreCase("RESULT_TABLE")) {
                    for (ParamInfo p : fields) {
                        if (item.getValue(name).equalsIgnoreCase(p.getAttribute("other:tablename"))) {
                            carried.add(p.getName());
                        }
                    }
                }
            }
            for (String name : carried) {
                if (!name.equalsIgnoreCase("rows@next") && names.stream().noneMatch(name::equalsIgnoreCase)) {
                    names.add(name);
                }
            }
        }
        ColumnDescriptor2[] columns = new ColumnDescriptor2[names.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new ColumnDescriptor2(names.get(i), Types.VARCHAR, i);
        }
        List<Object[]> rows = new ArrayList<>();
        for (RfcIterator row : items) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = row.getValue(names.get(i));
            }
            rows.add(values);
        }
        return new RecordSet(columns, rows);
    }

    // ---- expressions

    Object eval(Expression e, Row row, Object[] parameters) throws ConversionException {
        if (e instanceof Literal) {
            return literal((Literal) e);
        }
        if (e instanceof ColumnReference) {
            return column((ColumnReference) e, row);
        }
        if (e instanceof ParameterMarker) {
            int index = ((ParameterMarker) e).getIndex();
            if (parameters == null || index >= parameters.length) {
                throw ErrorFactory.create(new ErrorMessage("No value was given for parameter " + (index + 1) + "."));
            }
            return parameters[index];
        }
        if (e instanceof FunctionCall) {
            return function((FunctionCall) e, row, parameters);
        }
        if (e instanceof ComparisonExpression) {
            return comparison((ComparisonExpression) e, row, parameters);
        }
        if (e instanceof LogicalCondition) {
            LogicalCondition c = (LogicalCondition) e;
            Boolean left = bool(eval(c.getLeft(), row, parameters));
            if (c.getOperator() == LogicalOperator.And && Boolean.FALSE.equals(left)
                    || c.getOperator() == LogicalOperator.Or && Boolean.TRUE.equals(left)) {
                return left;
            }
            Boolean right = bool(eval(c.getRight(), row, parameters));
            if (c.getOperator() == LogicalOperator.And) {
                return Boolean.FALSE.equals(right) ? Boolean.FALSE : left == null || right == null ? null : Boolean.TRUE;
            }
            return Boolean.TRUE.equals(right) ? Boolean.TRUE : left == null || right == null ? null : Boolean.FALSE;
        }
        if (e instanceof NotCondition) {
            Boolean inner = bool(eval(((NotCondition) e).getInner(), row, parameters));
            return inner == null ? null : !inner;
        }
        if (e instanceof BetweenCondition) {
            BetweenCondition b = (BetweenCondition) e;
            Object v = eval(b.getOperand(), row, parameters);
            Object lo = eval(b.getLower(), row, parameters);
            Object hi = eval(b.getUpper(), row, parameters);
            if (v == null || lo == null || hi == null) {
                return null;
            }
            boolean in = compare(v, lo) >= 0 && compare(v, hi) <= 0;
            return b.isNegated() != in;
        }
        if (e instanceof DelegatingNode) {
            Table t = query(((DelegatingNode) e).getDelegate(), parameters, row);
            if (t.rows.size() > 1) {
                throw ErrorFactory.create(new ErrorMessage("A subquery used as a value returned more than one row."));
            }
            return t.rows.isEmpty() ? null : t.rows.get(0)[0];
        }
        if (e instanceof ExistsWrapper) {
            return !query(((ExistsWrapper) e).getExistsQuery(), parameters, row).rows.isEmpty();
        }
        throw ErrorFactory.create(new ErrorMessage("The expression can't be evaluated: " + e.getClass().getSimpleName()));
    }

    private static Object literal(Literal l) {
        switch (l.getType()) {
            case NULL:
                return null;
            case NUMBER:
                return new BigDecimal(l.getValue());
            case BOOLEAN:
                return Boolean.valueOf(l.getValue());
            case DATETIME:
                return java.sql.Timestamp.valueOf(l.getValue());
            default:
                return l.getValue();
        }
    }

    private static Object column(ColumnReference c, Row row) {
        for (Row r = row; r != null; r = r.outer) {
            int i = r.table.find(c.getQualifierName(), c.getColumnName());
            if (i >= 0) {
                return r.values[i];
            }
        }
        String name = c.getQualifierName() == null ? c.getColumnName() : c.getQualifierName() + "." + c.getColumnName();
        throw ErrorFactory.create(new ErrorMessage("Unknown column '" + name + "'."));
    }

    private Object comparison(ComparisonExpression c, Row row, Object[] parameters) throws ConversionException {
        Object left = eval(c.getLeft(), row, parameters);
        ComparisonOperator op = c.getOperator();
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            return (left == null) == (op == ComparisonOperator.IS);
        }
        if (op == ComparisonOperator.IN || op == ComparisonOperator.NOT_IN) {
            List<Object> values = new ArrayList<>();
            if (c.getRight() instanceof DelegatingNode) {
                for (Object[] r : query(((DelegatingNode) c.getRight()).getDelegate(), parameters, row).rows) {
                    values.add(r[0]);
                }
            } else {
                for (Expression v : ((ValueList) c.getRight()).getValues()) {
                    values.add(eval(v, row, parameters));
                }
            }
            if (left == null) {
                return null;
            }
            boolean found = false;
            for (Object v : values) {
                found |= v != null && compare(left, v) == 0;
            }
            if (!found && values.contains(null)) {
                return null;
            }
            return found == (op == ComparisonOperator.IN);
        }
        return compare(left, eval(c.getRight(), row, parameters), op);
    }

    static Boolean compare(Object left, Object right, ComparisonOperator op) {
        if (left == null || right == null) {
            return null;
        }
        switch (op) {
            case EQUAL: return compare(left, right) == 0;
            case NOT_EQUAL: return compare(left, right) != 0;
            case BIGGER: return compare(left, right) > 0;
            case BIGGER_EQUAL: return compare(left, right) >= 0;
            case SMALLER: return compare(left, right) < 0;
            case SMALLER_EQUAL: return compare(left, right) <= 0;
            case LIKE: return like(text(left), text(right));
            case NOT_LIKE: return !like(text(left), text(right));
            default:
                throw ErrorFactory.create(new ErrorMessage("Unknown comparison " + op.getSql() + "."));
        }
    }

    static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            regex.append(ch == '%' ? ".*" : ch == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(ch)));
        }
        return value.matches("(?s)" + regex);
    }

    private Object function(FunctionCall f, Row row, Object[] parameters) throws ConversionException {
        String name = f.getName().toUpperCase(Locale.ROOT);
        List<Expression> args = f.getArguments();
        if (AGGREGATES.contains(name)) {
            return aggregate(name, f, row, parameters);
        }
        if (name.equals("CASE")) {
            int i = 0;
            for (; i + 1 < args.size(); i += 2) {
                if (isTrue(eval(args.get(i), row, parameters))) {
                    return eval(args.get(i + 1), row, parameters);
                }
            }
            return i < args.size() ? eval(args.get(i), row, parameters) : null;
        }
        Object[] values = new Object[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = eval(args.get(i), row, parameters);
        }
        BaseFunction scalar = FunctionRegistry.get(name);
        boolean fixed = scalar != null && !scalar.isVolatile() && args.stream().allMatch(a -> a instanceof Literal);
        if (fixed && once.containsKey(f)) {
            return once.get(f);
        }
        if (scalar != null) {
            try {
                Object value = scalar.invoke(new EvalContext(connection(), RecordEngine::compare, names().isCaseSensitive()), values);
                if (fixed) {
                    once.put(f, value);
                }
                return value;
            } catch (ConversionException | RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw ErrorFactory.wrap(e);
            }
        }
        switch (name) {
            case "COALESCE":
            case "IFNULL":
            case "ISNULL":
                for (Object v : values) {
                    if (v != null) {
                        return v;
                    }
                }
                return null;
            default:
                break;
        }
        for (Object v : values) {
            if (v == null) {
                return null;
            }
        }
        switch (name) {
            case "+": return number(values[0]).add(number(values[1]));
            case "-": return number(values[0]).subtract(number(values[1]));
            case "*": return number(values[0]).multiply(number(values[1]));
            case "/":
                if (number(values[1]).signum() == 0) {
                    throw ErrorFactory.create(new ErrorMessage("Division by zero."));
                }
                return number(values[0]).divide(number(values[1]), MathContext.DECIMAL64);
            case "%": return number(values[0]).remainder(number(values[1]));
            case "CONCAT": {
                StringBuilder sb = new StringBuilder();
                for (Object v : values) {
                    sb.append(text(v));
                }
                return sb.toString();
            }
            case "LOWER": return text(values[0]).toLowerCase(Locale.ROOT);
            default:
                throw ErrorFactory.create(new ErrorMessage("Unknown function '" + f.getName() + "'."));
        }
    }

    private Object aggregate(String name, FunctionCall f, Row row, Object[] parameters) throws ConversionException {
        if (row.group == null) {
            throw ErrorFactory.create(new ErrorMessage("The aggregate " + name + " can't be used here."));
        }
        boolean star = f.getArguments().size() == 1 && f.getArguments().get(0) instanceof ColumnReference
                && ((ColumnReference) f.getArguments().get(0)).isStar();
        List<Object> values = new ArrayList<>();
        Set<Object> seen = new LinkedHashSet<>();
        for (Row member : row.group) {
            Object v = star ? Boolean.TRUE : eval(f.getArguments().get(0), member, parameters);
            if (v != null && (!f.isDistinct() || seen.add(normalizeKey(v)))) {
                values.add(v);
            }
        }
        if (name.equals("COUNT")) {
            return (long) values.size();
        }
        if (values.isEmpty()) {
            return null;
        }
        Object result = values.get(0);
        BigDecimal sum = BigDecimal.ZERO;
        for (Object v : values) {
            if (name.equals("SUM") || name.equals("AVG")) {
                sum = sum.add(number(v));
            } else if (name.equals("MIN") ? compare(v, result) < 0 : compare(v, result) > 0) {
                result = v;
            }
        }
        if (name.equals("SUM")) {
            return sum;
        }
        if (name.equals("AVG")) {
            return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        }
        return result;
    }

    // ---- values

    private static boolean isTrue(Object v) {
        return Boolean.TRUE.equals(bool(v));
    }

    private static Boolean bool(Object v) {
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return number(v).signum() != 0;
        }
        throw ErrorFactory.create(new ErrorMessage("'" + v + "' is not a condition."));
    }

    private static String text(Object v) {
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : String.valueOf(v);
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        try {
            return new BigDecimal(text(v).trim());
        } catch (NumberFormatException e) {
            throw ErrorFactory.create(new ErrorMessage("'" + v + "' is not a number."));
        }
    }

    // Numbers compare as numbers (a text that reads as one too), dates and times by time, the rest as text
    // without trailing blanks, as SAP compares its padded CHAR fields.
    static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return number(a).compareTo(number(b));
            } catch (QueryException e) {
                return text(a).compareTo(text(b));
            }
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return ((java.util.Date) a).compareTo((java.util.Date) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        return text(a).stripTrailing().compareTo(text(b).stripTrailing());
    }
}
