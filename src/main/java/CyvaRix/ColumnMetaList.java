/*
 * Holds two arrays of column metadata, called columns and rows, together with a separate count
 * supplied by the caller. It gives bounds-checked access to each array by index.
 */
package CyvaRix;

class ColumnMetaList
{
    private ColumnMetadata[] columns;
    private ColumnMetadata[] rows;
    private int count;
    
    /**
     * Stores the caller's arrays by reference, so later changes to them show through here. A null
     * array makes the matching size and access methods throw NullPointerException.
     */
    public ColumnMetaList(final int count, final ColumnMetadata[] columns, final ColumnMetadata[] rows) {
        this.columns = columns;
        this.rows = rows;
        this.count = count;
    }
    
    /**
     * Returns the count given to the constructor, which is kept apart from both array lengths and
     * is never checked against them.
     */
    public int getCount() {
        return this.count;
    }
    
    public int getRowCount() {
        return this.rows.length;
    }
    
    public int getColumnCount() {
        return this.columns.length;
    }
    
    /**
     * Any index below zero, or at or past the rows length, throws DataException with code 3. For a
     * two-element array, indexes 0 and 1 pass and 2 throws.
     */
    public ColumnMetadata getRow(final int index) throws DataException {
        if (index <= -1 || index >= this.getRowCount()) {
            throw new DataException(3, Messages.format("The index '{0}' is out of range.", new Integer(index)));
        }
        return this.rows[index];
    }
    
    /**
     * Uses the same range rule and error code as getRow, but against the columns array.
     */
    public ColumnMetadata getColumn(final int index) throws DataException {
        if (index <= -1 || index >= this.getColumnCount()) {
            throw new DataException(3, Messages.format("The index '{0}' is out of range.", new Integer(index)));
        }
        return this.columns[index];
    }
}
