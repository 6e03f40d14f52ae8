package CyvaRix;

import java.util.Vector;

/**
 * Holds connection, catalog and query settings. Setters store values as given, with no checks;
 * only setBinaryData transforms its input. Setters accept null, and the getter then returns null
 * instead of the initial empty string.
 */
public class ConnectionSettings {
  // Catalog information.
  private byte[] binaryData = CryptoConfiguration.emptyBytes;
  private int flags = 0;
  private String catalogName = "";
  private String schemaName = "";
  private String tableName = "";
  private String columnName = "";
  private String remarks = "";

  private String typeName = "";

  // The username assigned to the connection.
  private String userName = "";

  // The password for the username assigned to the connection.
  private String password = "";

  // The host name of the connection.
  private String hostName = "";

  // The port number of the connection.
  private String portNumber = "";

  // The database name of the connection.
  private String databaseName = "";

  // Set through setUrlSuffix; has no getter.
  private String driverName = "";

  // Read and written through getDriverName/setDriverName.
  private String urlSuffix = "";

  // The query connection is for
  private String queryText = "";

  // The query alias connection is for
  private String queryAlias = "";

  // The connection state
  private boolean connected = false;

  /**
   * getParameters hands out this same Vector, so changes made by a caller change these settings.
   */
  private Vector parameters = new Vector();

  /**
   * Package-private, so only classes in CyvaRix can create settings.
   */
  ConnectionSettings() {
  }

  /**
   * Gets the query text for this connection
   * @return String
   */
  public String getQueryText() {
    return queryText;
  }

  /**
   * Sets the query text for this connection
   * @param qt String
   */
  public void setQueryText(String qt) {
    this.queryText = qt;
  }

  /**
   * Gets the query alias for this connection
   * @return String
   */
  public String getQueryAlias() {
    return queryAlias;
  }

  /**
   * Sets the query alias for this connection
   * @param qt String
   */
  public void setQueryAlias(String qt) {
    this.queryAlias = qt;
  }

  /**
   * Returns the binary Data associated with the connection.
   *
   * @return byte[]
   */
  public byte[] getBinaryData() {
    // Returns the stored array itself, not a copy, holding the inflated form of what was last set.
    return binaryData;
  }

  /**
   * Sets the binary Data associated with the connection.
   *
   * @param val byte[]
   */
  public void setBinaryData(byte[] val) {
    // The input is inflated before it is stored, so getBinaryData does not return the bytes passed
    // here. Passing getBinaryData() back in inflates the data a second time.
    this.binaryData = InflaterHelper.inflate(val);
  }

  /**
   * Returns the connection's CatalogName.
   *
   * @return String
   */
  public String getCatalogName() {
    return catalogName;
  }

  /**
   * Sets the connection's CatalogName.
   *
   * @param val String
   */
  public void setCatalogName(String val) {
    catalogName = val;
  }

  /**
   * Returns the connection's SchemaName.
   *
   * @return String
   */
  public String getSchemaName() {
    return schemaName;
  }

  /**
   * Sets the connection's SchemaName.
   *
   * @param val String
   */
  public void setSchemaName(String val) {
    schemaName = val;
  }

  /**
   * Returns the connection's TableName.
   *
   * @return String
   */
  public String getTableName() {
    return tableName;
  }

  /**
   * Sets the connection's TableName.
   *
   * @param val String
   */
  public void setTableName(String val) {
    tableName = val;
  }

  /**
   * Returns the connection's Parameters.
   *
   * @return Vector
   */
  public Vector getParameters() {
    return parameters;
  }

  /**
   * Sets the connection's Parameters.
   *
   * @param val Vector
   */
  public void setParameters(Vector val) {
    // The Vector is stored by reference, so later changes the caller makes to val are visible
    // here.
    parameters = val;
  }

  /**
   * Returns the connection's Remarks.
   *
   * @return String
   */
  public String getRemarks() {
    return remarks;
  }

  /**
   * Sets the connection's remarks.
   *
   * @param val String
   */
  public void setRemarks(String val) {
    remarks = val;
  }

  /**
   * Returns the connection's ColumnName.
   *
   * @return String
   */
  public String getColumnName() {
    return columnName;
  }

  /**
   * Sets the connection's columnName.
   *
   * @param val String
   */
  public void setColumnName(String val) {
    columnName = val;
  }

  /**
   * Returns the connection's flags.
   *
   * @return int
   */
  public int getFlags() {
    return flags;
  }

  /**
   * Sets the connection's flags.
   *
   * @param val int
   */
  public void setFlags(int val) {
    flags = val;
  }

  /**
   * Returns the connection's typeName.
   *
   * @return String
   */
  public String getTypeName() {
    return typeName;
  }

  /**
   * Sets the connection's typeName.
   *
   * @param val String
   */
  public void setTypeName(String val) {
    typeName = val;
  }

  /**
   * Gets the user name for this connection
   * @return String
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the user name for this connection
   * @param userName String
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Gets the password for this connection
   * @return String
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets the password for this connection
   * @param pw String
   */
  public void setPassword(String pw) {
    this.password = pw;
  }

  /**
   * Gets the host name for this connection
   * @return String
   */
  public String getHostName() {
    return hostName;
  }

  /**
   * Sets the host name for this connection
   * @param hn String
   */
  public void setHostName(String hn) {
    this.hostName = hn;
  }

  /**
   * Gets the port number for this connection
   * @return String
   */
  public String getPortNumber() {
    return portNumber;
  }

  /**
   * Sets the port number for this connection
   * @param pn String
   */
  public void setPortNumber(String pn) {
    // The port is kept as text and is never checked to be numeric.
    this.portNumber = pn;
  }

  /**
   * Gets the database name for this connection
   * @return String
   */
  public String getDatabaseName() {
    return databaseName;
  }

  /**
   * Sets the database name for this connection
   * @param pe String
   */
  public void setDatabaseName(String pe) {
    this.databaseName = pe;
  }

  /**
   * Gets the value stored by setDriverName
   * @return String
   */
  public String getDriverName() {
    // A value given to setUrlSuffix cannot be read back through this getter or any other.
    return urlSuffix;
  }

  /**
   * Sets the value returned by getDriverName
   * @param us String
   */
  public void setDriverName(String us) {
    this.urlSuffix = us;
  }

  /**
   * Sets the driver name field, which has no getter
   * @param pe String
   */
  public void setUrlSuffix(String pe) {
    this.driverName = pe;
  }

  /**
   * Gets the connection state
   * @return boolean
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Sets the connection state
   * @param b boolean
   */
  public void setConnected(boolean b) {
    // Only records the state; nothing here opens or closes a connection.
    connected = b;
  }

}
