package CyvaRix;

/**
 * Class designed for validating whether a VALUES derived table check is valid or not.
 *
 */
public class ValuesDerivedTableCheck {

    /**
     * Method to validate whether the passed in VALUES derived table query column can be used or not
     *
     * @param  dtColumn QueryColumn that to be checked for its validity
     * @return true if the column belongs to a VALUES derived table
     */
    public static boolean isValuesDerivedTable(QueryColumn dtColumn) {
        return dtColumn.isDerived() && StringUtil.equalsIgnoreCase(dtColumn.getTableName(), "VALUES_DERIVED_TABLE");
    }
}
