package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// What a BaseTableSource takes of a query. getQuery() is the query to run on the table (its select list,
// the WHERE parts, ORDER BY and LIMIT/OFFSET the source applies); the engine applies in memory every part
// whose flag is false: the WHERE, the select list (expressions, aliases, COUNT), ORDER BY, LIMIT/OFFSET.
public class ReadResult {
    SelectStatement query;
    boolean tableAccepted;
    boolean wherePushed;
    boolean countPushed;
    boolean orderByPushed;
    boolean limitPushed;
    PushdownAnalysis analysis;
    final List<Expression> pushedConditions = new ArrayList<Expression>();
    final List<Expression> notPushedDown = new ArrayList<Expression>();

    public SelectStatement getQuery() {
        return query;
    }

    // The query to run on the table, as the table operation reads it (variable "query").
    public QueryRequest getRequest() {
        return new QueryRequest(query);
    }

    // What the query asks beyond a read of rows, as the source's analysis found it; null when the table isn't taken.
    public PushdownAnalysis getAnalysis() {
        return analysis;
    }

    public boolean isTableAccepted() {
        return tableAccepted;
    }

    // True when the source applies the whole WHERE (or there is none).
    public boolean isWherePushed() {
        return wherePushed;
    }

    // True when the source answers the query's only select item, COUNT, itself.
    public boolean isCountPushed() {
        return countPushed;
    }

    public boolean isOrderByPushed() {
        return orderByPushed;
    }

    public boolean isLimitPushed() {
        return limitPushed;
    }

    // The AND-parts of the WHERE the source applies.
    public List<Expression> getPushedConditions() {
        return pushedConditions;
    }

    // The parts of the WHERE the source said it cannot take.
    public List<Expression> getNotPushedDown() {
        return notPushedDown;
    }
}
