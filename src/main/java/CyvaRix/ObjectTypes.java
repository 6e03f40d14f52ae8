package CyvaRix;

// The TableType values of the table listing (LISTVIEWS): SAP tables, and views (DD02L views, SAP Queries).
public class ObjectTypes {
    public String[] tableTypes() {
        return new String[] { "TABLE" };
    }

    public String[] viewTypes() {
        return new String[] { "VIEW" };
    }
}
