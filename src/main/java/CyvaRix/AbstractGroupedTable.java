/*
 * Base for result tables whose column descriptors come from the query's select list.
 * resolveColumns fills the inherited resultColumns from the select expressions and the FROM table,
 * but only when nothing is set yet. The other overrides only store display text (title, subtitle,
 * format, caption) in inherited fields.
 */
package CyvaRix;

import java.sql.Types;
import java.util.List;

abstract class AbstractGroupedTable
        extends ResultTableBase
{

    protected AbstractGroupedTable(QueryRequest query,
                                   ColumnDescriptor2[] columns)
    {
        super(query, columns);
    }

    // Builds the result columns from the select list when none are set yet
    @Override
    public void resolveColumns()
    {
        if ( (this.resultColumns == null || this.resultColumns.length == 0 ) && this.query.getSelect() != null )
                this.resultColumns = buildColumns(this.query.getSelect().getColumns(),
                        this.query.getSelect().getFrom());

    }

    /**
     * Makes one descriptor per select expression, in list order, with index i. Each takes the FROM
     * table's catalog, schema and name and the expression's name and alias, and is typed VARCHAR
     * with size 2000. For example, two expressions give descriptors 0 and 1. tr must be non-null,
     * since its getters are called for every column.
     */
    private ColumnDescriptor2[] buildColumns(ColumnList<Expression> expList, TableRef tr) {
        ColumnDescriptor2[] newColumns = new ColumnDescriptor2[expList.size()];

        for (int i = 0; i < expList.size(); i++) {
            Expression e = expList.get(i);
            newColumns[i] = new ColumnDescriptor2(i, tr.getCatalog(), tr.getSchema(), tr.getTableName(), (String) null,
                    e.getName(), e.getAlias(), Types.VARCHAR, 0, 2000,
                    0, 0, false, false, false, true,
                    true, false, false,
                    (String) null, (String) null, (List) null);

        }
        return newColumns;
    }

    @Override
    public void setTitle(String string)
    {
        this.title = string;
    }

    @Override
    public void setSubtitle(String string)
    {
        this.subtitle = string;
    }

    @Override
    public void setFormat(String fmt) {
        this.format = fmt;
    }

    @Override
    public void setCaption(final java.lang.String caption)
    {
        this.caption = caption;
    }

}
