/*
 * Describes the columns of a result as an ordered list of ColumnDescriptor objects, each found by
 * its position or by its name. Columns are added one by one with addColumn, and each takes the int
 * type and unicode flag that were set most recently. Accessors that read a value return a default
 * for an index that is out of range, while dataAt, setIndexAt and setValue throw a
 * ServiceException instead. clear empties each column's data and label but keeps the columns
 * themselves.
 */
package CyvaRix;

import java.util.Vector;

public class ColumnResultTable
{

    /**
     * Raw Vector whose elements are all ColumnDescriptor; the column's position in it is its
     * index.
     */
    private Vector columns = new Vector();
    /**
     * Read only by addColumn, so changing it later does not alter columns already added; this also
     * holds for unicode.
     */
    private int intType = 0;
    private boolean unicode = false;

    /**
     * Always returns 0, as does setUnicode.
     */
    public int setIntType(int intType)
    {
        this.intType = intType;
        return 0;
    }

    public int setUnicode(boolean unicode)
    {
        this.unicode = unicode;
        return 0;
    }

    /**
     * Appends the column, so the first one added is at index 0; a repeated name is not rejected,
     * and name lookups then find the earlier column.
     */
    public int addColumn(String name, int length, int type, int decimals, int offset)
    {
        ColumnDescriptor column = new ColumnDescriptor();
        column.set(name, length, type, this.intType, decimals, offset, this.unicode);
        this.columns.addElement(column);

        return 0;
    }

    public Vector getColumns()
    {
        return this.columns;
    }

    /**
     * Sets each column's data to empty text and its label to an empty string; size() is unchanged
     * afterwards.
     */
    public int clear()
    {
        for (int i = 0; i < this.columns.size(); i++)
        {
            ColumnDescriptor column = (ColumnDescriptor) this.columns.elementAt(i);
            column.setDataFromText("", 0);
            column.setLabel("");
        }
        return 0;
    }

    public int size()
    {
        return this.columns.size();
    }

    /**
     * Returns 0 when the index is in range and 432 otherwise; for example, with 3 columns, indexes
     * 0 to 2 give 0, while 3 or -1 give 432.
     */
    public int checkIndex(int index)
    {
        if ((index >= 0) && (index < size()))
            return 0;

        return 432;
    }

    /**
     * Returns an empty string for a bad index or a null entry rather than throwing.
     */
    public String nameAt(int column)
    {
        String name = "";
        if (checkIndex(column) != 0)
            return name;

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            return name;
        }

        name = c.getName();
        return name;
    }

    /**
     * Out-of-range indexes give 0, which callers cannot tell apart from a real type of 0.
     */
    public int typeAt(int column)
    {
        int type = 0;

        if (checkIndex(column) != 0)
            return type;

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            return type;
        }

        type = c.getType();
        return type;
    }

    /**
     * Gives -1 as the "no column" value, which no real length has.
     */
    public int lengthAt(int column)
    {
        int length = -1;

        if (checkIndex(column) != 0)
            return length;

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            return length;
        }

        length = c.getLength();
        return length;
    }

    /**
     * Reads the scale field directly and returns 0 for a bad index.
     */
    public int scaleAt(int column)
    {
        if (checkIndex(column) != 0)
            return 0;

        return ((ColumnDescriptor) this.columns.elementAt(column)).scale;
    }

    public int indexAt(int column)
    {
        int index = -1;

        if (checkIndex(column) != 0)
            return index;

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            return index;
        }

        index = c.getIndex();
        return index;
    }

    /**
     * Unlike the getters above, an out-of-range index throws ServiceException 432 here instead of
     * returning a default.
     */
    public byte[] dataAt(int column)
    {
        if (checkIndex(column) != 0)
        {
            throw new ServiceException(432,
                    "Invalid column index.");
        }

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            return null;
        }

        return c.getData();
    }

    /**
     * Scans in index order and decodes the data of the first column whose name matches exactly,
     * case included; with no match the result is an empty string.
     */
    public String stringFor(String columnName)
    {
        for (int column = 0; column < size(); column++)
        {
            if (columnName.equals(nameAt(column))) {
                return Decoder.decode(dataAt(column));
            }
        }

        return "";
    }

    /**
     * Same exact-name scan as stringFor, but returns the raw bytes, or null when no column
     * matches.
     */
    public byte[] dataFor(String columnName)
    {
        for (int column = 0; column < size(); column++)
        {
            if (columnName.equals(nameAt(column))) {
                return dataAt(column);
            }
        }

        return null;
    }

    public int setIndexAt(int column, int index)
    {
        if (checkIndex(column) != 0)
        {
            throw new ServiceException(432,
                    "Invalid column index.");
        }

        // A null entry at a valid index throws with code 508, as distinct from 432 for an index
        // out of range; setValue does the same.
        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            throw new ServiceException(
                    508, "Invalid column index.");
        }

        return c.setIndex(index);
    }

    public int setValue(int column, String value, boolean isLabel)
    {
        if (checkIndex(column) != 0)
        {
            throw new ServiceException(432,
                    "Invalid column index.");
        }

        ColumnDescriptor c = (ColumnDescriptor) this.columns.elementAt(column);
        if (c == null) {
            throw new ServiceException(
                    508, "Invalid column index.");
        }

        // With isLabel true the label is set first; the data is set in both cases, and its result
        // is returned.
        if (isLabel)
        {
            c.setLabel(value);
        }
        return c.setDataFromString(value);
    }
}
