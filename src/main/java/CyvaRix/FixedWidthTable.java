package CyvaRix;

import java.util.Vector;

/**
 * Fixed-width record table. Columns are kept as parallel lists that share an index. In text mode
 * each row is a ColumnResultTable; in binary mode each row is a raw HexBuffer. Rows can be written
 * out as fixed-width bytes or as XML, and read back from a connector document.
 */
public class FixedWidthTable {

  /**
   * Maps one-character type codes to the type ids that getRowData and readCell switch on. The
   * match is case-sensitive, 'u' and 'v' give the same id, and any other character gives -1.
   */
  static public int typeCodeToId(char code) {
    int id = -1;
    switch(code) {
      case 'F':
        id = 7;
        break;
      case 'D':
        id = 1;
        break;
      case 'T':
        id = 3;
        break;
      case 'h':
        id = 5;
        break;
      case 'P':
        id = 2;
        break;
      case 'N':
        id = 6;
        break;
      case 'I':
        id = 8;
        break;
      case 's':
        id = 9;
        break;
      case 'b':
        id = 10;
        break;
      case 'C':
        id = 0;
        break;
      case 'u':
        id = 17;
        break;
      case 'v':
        id = 17;
        break;
      case 'X':
        id = 4;
        break;
      case 'y':
        id = 30;
        break;
      case 'g':
        id = 29;
        break;
      case '8':
        id = 40;
        break;
      case 'p':
        id = 51;
        break;
      default:
        id = -1;
    }
    return id;
  }

  // Line length
  private int lineLength;

  /**
   * reset() leaves this flag and the binary flag unchanged.
   */
  private boolean optional = true;

  private String rowName = "";

  private String description = "";

  // The Rows in the table.
  private Vector rows = new Vector();

  private Vector binaryRows = new Vector();

  private String structureName = "";

  private TableFormat format = TableFormat.DEFAULT;

  // The column structures
  private StringList columnNames = new StringList();
  private IntList columnOffsets = new IntList();
  private IntList columnLengths = new IntList();
  private IntList columnTypes = new IntList();

  private IntList columnDecimals = new IntList();

  // XML tags for each column
  private StringList columnTags = new StringList();

  // Description of each column
  private StringList columnDescriptions = new StringList();

  // Temp buffers
  private HexBuffer bufferA = new HexBuffer();
  private HexBuffer bufferB = new HexBuffer();
  private HexBuffer bufferC = new HexBuffer();

  private int intType;
  private boolean unicode;
  private boolean binary;

  private static final byte[] zeroDigit = Encoder.encode("0", false);
  private static final byte[] zeroDigitUnicode = Encoder.encode("0", true);

  private static final byte[] spaceChar = Encoder.encode(" ", false);
  private static final byte[] spaceCharUnicode = Encoder.encode(" ", true);

  /**
   * reset() sets format to null, so a new table does not keep the DEFAULT from the field
   * initializer.
   */
  public FixedWidthTable() {
    reset();
  }

  /**
   * Empty the table of all column information.
   *
   * @return 0
   */
  public int reset() {
    // Clears columns and rows in both modes. The binary and optional flags keep their values.
    lineLength = 0;
    rows.clear();
    columnNames.clear();
    columnOffsets.clear();
    columnLengths.clear();
    columnTypes.clear();
    columnDecimals.clear();
    columnTags.clear();
    columnDescriptions.clear();
    intType = 0;
    unicode = false;
    binaryRows.clear();
    rowName = "";
    description = "";

    structureName = "";

    format = null;

    return 0;
  }

  public int setBinary(boolean binary) {
    this.binary = binary;
    return 0;
  }

  /**
   * Sets the table's line length.
   *
   * @param val Line length
   * @return 0
   */
  public int setLineLength(int val) throws ServiceException {
    // Zero is accepted and means rows get no trailing space padding.
    if(val < 0) {
      throw new ServiceException( -1, "Invalid table line length.");
    }
    lineLength = val;
    return 0;
  }

  public int setRowName(String val) throws ServiceException {
    rowName = val;
    return 0;
  }

  public int setDescription(String val) throws ServiceException {
    description = val;
    return 0;
  }

  /**
   * Returns the table's line length.
   *
   * @return The line length.
   */
  public int getLineLength() {
    return lineLength;
  }

  public String getRowName() {
    return rowName;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns the name of this table's structure.
   *
   * @return String
   */
  public String getStructureName() {
    return structureName;
  }

  /**
   * Sets the name of this table's structure.
   * @param name The structure name
   */
  public int setStructureName(String name) {
    structureName = name;
    return 0;
  }

  public boolean isOptional() {
    return optional;
  }

  public void setOptional(boolean val) {
    optional = val;
  }

  /**
   * Adds a column to the table.
   *
   * @param name The name of the column
   * @param offset The offset of the column within the table line.
   * @param length The length of the column
   * @param type The field type code of the column.
   * @return 0
   */
  public int addColumn(String name, int offset, int length, char type) throws ServiceException {
    return addTypedColumn(name, offset, length, 0, type, "");
  }

  /**
   * Adds a column to the table.
   *
   * @param name The name of the column
   * @param offset The offset of the column within the table line.
   * @param length The length of the column
   * @param decimals The decimals of the column
   * @param type The field type code of the column.
   * @param tag The name of the XML tag element for this column (output in XML format)
   * @return 0
   */
  public int addTypedColumn(String name, int offset, int length, int decimals, char type, String tag) throws
  ServiceException {
    // An unknown code becomes -1, which getRowData handles in its default branch.
    return addFullColumn(name, offset, length, decimals, typeCodeToId(type), tag, "");
  }

  /**
   * Adds a column to the table.
   *
   * @param name The name of the column
   * @param offset The offset of the column within the table line.
   * @param length The length of the column
   * @param decimals The decimals of the column
   * @param type The type id of the column.
   * @param tag The name of the XML tag element for this column (output in XML format)
   * @param description Description of the column.
   * @return 0
   */
  public int addFullColumn(String name, int offset, int length, int decimals, int type, String tag, String description) throws
      ServiceException {
    // All seven lists must grow together so that index i names the same column in each. Duplicate
    // names and overlapping offsets are not checked.
    columnNames.add(name);
    columnOffsets.add(offset);
    columnLengths.add(length);
    columnTypes.add(type);
    columnDecimals.add(decimals);

    columnTags.add(tag);
    columnDescriptions.add(description);

    return 0;
  }

  /* Gets the name of column with the specified index.*/
  public String getColumnName(int column) {
    return columnNames.get(column);
  }

  /**
   * Gets the offset within the table line of the column with the specified index.
   *
   * @param column The index of the column.
   *
   * @return The offset of the specified column.
   */
  public int getColumnOffset(int column) {
    return columnOffsets.get(column);
  }

  /**
   * Gets the length of the column with the specified index.
   *
   * @param column The index of the column.
   *
   * @return The length of the specified column
   */
  public int getColumnLength(int column) {
    return columnLengths.get(column);
  }

  /**
   * Gets the type id of the column with the specified index.
   *
   * @param column The index of the column.
   *
   * @return The type id of the specified column
   */
  public int getColumnType(int column) {
    return columnTypes.get(column);
  }

  /**
   * Gets the decimals of the column with the specified index.
   *
   * @param column The index of the column.
   *
   * @return The decimals of the specified column
   */
  public int getColumnDecimals(int column) {
    return columnDecimals.get(column);
  }

  /**
   * Gets the XML tag element associated with the column's value.
   * (output in XML format)
   *
   * @param column The index of the column.
   *
   * @return The column's XML tag name.
   */
  public String getColumnTag(int column) {
    return columnTags.get(column);
  }

  /**
   * Gets the length of the XML tag element associated with the column's value.
   * (output in XML format)
   *
   * @param column The index of the column.
   *
   * @return The column's XML tag name's length.
   */
  public int getColumnTagLength(int column) {
    return columnTags.lengthAt(column);
  }

  /**
   * Gets the description of the column.
   *
   * @param column The index of the column.
   *
   * @return The column's description.
   */
  public String getColumnDescription(int column) {
    return columnDescriptions.get(column);
  }

  /**
   * Gets the number of columns of the table.
   *
   * @return The number of columns of the table.
   */
  public int getColumnCount() {
    return columnNames.size();
  }

  /**
   * Adds a row to the table.
   *
   * @return 0
   */
  public int addRow() throws ServiceException {

    // Binary rows start empty and take no column layout.
    if(binary) { //nothing to prepare in advance
      binaryRows.add(new HexBuffer());
    }else {
      ColumnResultTable newRow;
      newRow = new ColumnResultTable();
      newRow.setUnicode(unicode);

      // A row copies the Unicode and integer settings and the column set current at this moment.
      // Columns added later are not added to existing rows, so define all columns before adding
      // rows.
      newRow.setIntType(intType);

      // Set up the new row from our current columns
      for(int i = 0; i < getColumnCount(); i++)
        newRow.addColumn(getColumnName(i), getColumnLength(i), getColumnType(i), getColumnDecimals(i), getColumnOffset(i));
      rows.addElement(newRow);
    }
    return 0;
  }

  /**
   * Returns the number of rows in the table.
   *
   * @return The row count.
   */
  int getRowCount() {
    return binary ? binaryRows.size() : rows.size();
  }

  /**
   * Sets the number of rows in the table.
   *
   * @return 0
   */
  int setRowCount(int val) {

    if(!binary) {
      // Shrinking drops rows from the end. Growing adds rows through addRow, which uses the
      // current columns.
      if(val <= rows.size())
        rows.setSize(val);
      while(rows.size() < val) {
        addRow();
      }
    }else {
      if(val <= binaryRows.size())
        binaryRows.setSize(val);
      while(binaryRows.size() < val)
        addRow();
    }
    return 0;
  }

  /**
   * Sets the byte order of integer values (the IntType setting).
   *
   * @return 0
   */
  int setIntType(int type) {
    intType = type;

    return 0;
  }

  /**
   * Sets whether the table's text is Unicode (two bytes a character).
   *
   * @return 0
   */
  int setUnicode(boolean val) {
    unicode = val;

    return 0;
  }

  /**
  * Checks that the specified row index is in a valid range.
  *
  * @param index The row index
  *
  * @return 0
  */
  int checkRowIndex(int index) {
    if(index < 0 || index >= getRowCount()) {

      throw new ServiceException(432, "Invalid Row Index.");

    }
    return 0;
  }

  /**
   * Returns the data of a row in the table.
   *
   * @param row_index The index of the row.
   *
   * @return The row data.
   */
  public byte[] getRowData(int row_index, ConfigBase aContext) throws ServiceException {
    int i;

    // Binary rows skip checkRowIndex; getBinaryRow checks only the upper bound.
    if(binary)
      return getBinaryRow(row_index);

    HexBuffer row_data = new HexBuffer();

    checkRowIndex(row_index);

    ColumnResultTable row = (ColumnResultTable)rows.elementAt(row_index);
    if(row == null) {
      throw new ServiceException(508, "Error indexing row in GetRowData.");
    }

    HexBuffer row_text = new HexBuffer();

    for(i = 0; i < getColumnCount(); i++) {
      ColumnDescriptor column = (ColumnDescriptor)row.getColumns().elementAt(i);
      if(column == null) {
        throw new ServiceException(508, "Error building row from column data.");
      }

      row_text.set(column.data); /* Copy column data */

      // Add more zero byte padding if the column starts further out than
      // the length of the current length of the row_data.
      while(row_data.length() < column.getOffset()) {
        row_data.appendByte(0);
      }

      // Text types are padded on the right with spaces. Without Unicode a value is cut to the
      // width: at width 5, "ab" becomes "ab   " and "abcdefg" becomes "abcde". With Unicode the
      // length is counted in encoded bytes and the value is padded but never cut.
      switch(getColumnType(i)) {
      case 0:
      case 29:
      case 28:
        if(unicode) {
          row_text.set(Encoder.encode(Decoder.decode(row_text.getBytes()), true));
          while(row_text.length() < getColumnLength(i))
            row_text.appendBytes(spaceCharUnicode);
        }else {
          String value1 = Decoder.decode(row_text.getBytes());
          int width = getColumnLength(i);
          StringBuilder buffer = new StringBuilder(width);
          if(value1.length() > width) {
            buffer.append(value1, 0, width);
          }else {
            buffer.append(value1);
            int extra = width - value1.length();
            while(extra-- > 0)
              buffer.append(" ");
          }
          value1 = buffer.toString();
          row_text.set(Decoder.toBytes(value1));
        }
        row_data.appendBytes(row_text.getBytes());
        break;
      // The value is cut to the column length, then padded on the right with '0' digits; at length
      // 4, "12" becomes "1200".
      case 1:
      case 3:
        if(unicode) {
          row_text.set(Encoder.encode(Decoder.decode(row_text.getBytes()), true));
        }

        if(row_text.length() > getColumnLength(i)) {
          row_text.truncate(getColumnLength(i));
        }

        /* Add Zeroes */
        while(row_text.length() < getColumnLength(i)) {
          row_text.appendBytes(unicode ? zeroDigitUnicode : zeroDigit);
        }
        row_data.appendBytes(row_text.getBytes());
        break;
      // Cut to the column length, then padded with zero bytes.
      case 2:
        int length1 = getColumnLength(i);
        if(row_text.length() > length1) {
          row_text.truncate(length1);
        }

        /* Pad with zero bytes */
        while(row_text.length() < length1) {
          row_text.appendChar( (char)0);
        }
        row_data.appendBytes(row_text.getBytes());
        break;
      // Numeric text is padded on the left with '0' digits; at length 5, "42" becomes "00042". A
      // value that is too long keeps its leading part. With Unicode, half the missing byte count
      // of two-byte zeros is prepended.
      case 6:
        if(unicode) {
          row_text.set(Encoder.encode(Decoder.decode(row_text.getBytes()), true));
        }
        if(row_text.length() > getColumnLength(i)) {
          row_text.truncate(getColumnLength(i));
        }

        /* Fill Front of chunk with Zeroes */
        if(row_text.length() < getColumnLength(i)) {
          HexBuffer scratch = new HexBuffer();

          if(!unicode) {
            scratch.appendRepeated(getColumnLength(i) - row_text.length(), '0');
          }else {
            int len = (getColumnLength(i) - row_text.length()) / 2;
            for(int j = 0; j < len; j++)
              scratch.appendBytes(zeroDigitUnicode);
          }

          scratch.append(row_text.asString());
          row_text.assign(scratch);
        }
        row_data.appendBytes(row_text.getBytes());
        break;
      // Text that does not parse as a number is written as 0.0. The width comes from encodeDouble,
      // not from the column length.
      case 7: /* Floating Point */
        double scifloat;

        try {
          scifloat = Double.parseDouble(row_text.asString());
        }catch(Exception e) {
          scifloat = 0.0;
        }

        row_data.appendBytes(Encoder.encodeDouble(scifloat));
        break;
      // Types 8, 9 and 10 ignore the column length. Type 9 keeps only the low 16 bits and type 10
      // the low 8 bits, so 300 is written as 44.
      case 8:
        row_data.appendBytes(Encoder.encodeInt(row_text.intValue(), intType, unicode));
        break;
      case 9:
        row_data.appendBytes(Encoder.encodeShort( (short)row_text.intValue(), intType, unicode));
        break;
      case 10:
        byte[] binary = new byte[1];
        binary[0] = (byte)row_text.intValue();
        row_data.appendBytes(binary);
        break;
      // This also covers id -1 from unknown codes. The value is padded with zero bytes but never
      // cut.
      default:
        /* Pad with zero bytes */
        while(row_text.length() < getColumnLength(i))
          row_text.appendChar( (char) 0);
        row_data.appendBytes(row_text.getBytes());
        break;
      }
    }

    /* Pad the row to the line length with spaces */
    while(row_data.length() < getLineLength()) {
      row_data.appendByte( (byte) ' ');
    }

    return row_data.getBytes();
  }

  public byte[] getBinaryRow(int index) {
    if(index >= binaryRows.size())
      throw new ServiceException(508, "Error indexing row in GetRowData.");
    return ( (HexBuffer)binaryRows.get(index)).getBytes();
  }

  /**
   * Only text-mode rows live in this list.
   */
  public ColumnResultTable getRow(int index) {
    return (ColumnResultTable)rows.elementAt(index);
  }

  /**
   * Writes every row, each wrapped in an item element.
   */
  public int writeTo(HexBuffer value_list, TableRegistry aContext, boolean oneColumn) {
    return writeRows(value_list, false, aContext, oneColumn);
  }

  /**
   * Writes the table rows as XML.
   * @param single_row If true a single non-enumerated row will be outputted.
   * @param value_list The target buffer to which the table will be converted.
   * @return 0
   */
  public int writeRows(HexBuffer value_list, boolean single_row, TableRegistry aContext, boolean oneColumn) {
    ColumnResultTable row;

    if(!single_row) {
      for(int i = 0; i < rows.size(); i++) {
        row = (ColumnResultTable)rows.elementAt(i);
        value_list.append("<item>");
        writeRow(value_list, row, aContext, oneColumn);
        value_list.append("</item>");
      }
    }else {
      // Only the first row is written, without an item wrapper. With no rows, elementAt throws
      // ArrayIndexOutOfBoundsException.
      row = (ColumnResultTable)rows.elementAt(0);
      writeRow(value_list, row, aContext, oneColumn);
    }

    return 0;
  }

  /**
     * Write data in row to buffer.
     * @param value_list Buffer to write data into.
     * @param row Row payload data.
     * @param aContext Source of linked tables; may be null.
   * @param oneColumn If true and the table has only one column, the column's tag will not be outputted.
     * @return 0
     */
  private int writeRow(HexBuffer value_list, ColumnResultTable row, TableRegistry aContext, boolean oneColumn) {
    HexBuffer work = new HexBuffer();
    HexBuffer closeTag = new HexBuffer();
    boolean suppress;

    for(int i = 0; i < getColumnCount(); i++) {
      ColumnDescriptor column = (ColumnDescriptor)row.getColumns().elementAt(i);

      // Neighbouring columns with the same tag share one enclosing element, opened when the tag
      // changes and closed at the next change or after the last column. For example, tags a, a, b
      // produce <a>col0 col1</a><b>col2</b>.
      if(!closeTag.contentEquals(getColumnTag(i))) {
        if(closeTag.length() > 0) {
          value_list.append("</");
          value_list.append(closeTag.asString());
          value_list.appendChar('>');
        }

        closeTag.set(getColumnTag(i));

        if(closeTag.length() > 0) {
          value_list.appendChar('<');
          value_list.append(closeTag.asString());
          value_list.appendChar('>');
        }
      }

      // Type 4 is copied as raw bytes, type 5 may be filled from a linked table,
      // everything else is XML-escaped text.
      if(column.getType() == 4) {
        // Raw bytes go out without XML escaping.
        work.setBytes(column.getData(), column.getData().length);
      }else if(column.getType() == 5) {
        work.set(column.getDataAsString());
        // The linked table is written only when this cell is empty and it holds a non-negative
        // table index. The linked rows are written with oneColumn set and wrapped in item
        // elements.
        if(aContext != null && work.length() <= 0 && column.getIndex() >= 0) {
          writeLinkedRow(work, column.getIndex(), aContext);
        }
      }else {
        work.set(column.getDataAsString());
        escapeXml(work);
      }

      // Element names are left out only for single-column tables, so readRow reads such values
      // straight from the row node.
      suppress = (oneColumn && getColumnCount() == 1);

      if( (!suppress) && column.getNameLength() > 0) {
        value_list.appendChar('<');
        value_list.append(column.getName());
        value_list.appendChar('>');
      }

      value_list.append(work.asString());

      if( (!suppress) && column.getNameLength() > 0) {
        value_list.append("</");
        value_list.append(column.getName());
        value_list.appendChar('>');
      }

    }

    if(closeTag.length() > 0) {
      value_list.append("</");
      value_list.append(closeTag.asString());
      value_list.appendChar('>');
    }

    return 0;
  }

  private void writeLinkedRow(HexBuffer fb, int aid, TableRegistry aContext) {
    if(aid < 0) {
      return;
    }
    aContext.getTable(aid).writeTo(fb, aContext, true);
  }

  /* Reads the table's rows from the specified path. */
  private int readRows(XPathNavigator xpath, boolean singleRow, boolean typedValues) {
    int i;
    ColumnResultTable row;
    String path;

    // If the path resolves to no node, existing rows are left as they are.
    if(StringUtil.isEmpty(xpath.getNodeName())) {
      return 0;
    }

    if(singleRow) {
      setRowCount(1);
      row = (ColumnResultTable)rows.elementAt(0);
      readRow(xpath, row, typedValues);

    }else {
      // The row count follows the number of child nodes, so surplus existing rows are dropped.
      // XPath positions start at 1, hence i + 1.
      setRowCount(xpath.getChildCount());
      path = xpath.getPath();

      for(i = 0; i < getRowCount(); ++i) {
        row = (ColumnResultTable)rows.elementAt(i);
        xpath.setPath(path + "/[" + (i + 1) + "]");
        readRow(xpath, row, typedValues);

      }
    }

    return 0;
  }

  /* Reads the table's rows from the specified connector document. */
  public int readFromResponse(ConnectorDocument cs, boolean singleRow, boolean asTypedValues) {
    HexBuffer value_list = new HexBuffer();

    // Rows are looked up under the row name inside the first child of the envelope body.
    value_list.set("/Envelope/Body/[1]/");
    value_list.append(getRowName());

    XPathNavigator xpath = new XPathNavigator(null, null);

    xpath.setOption("ResolveXPathOnSet=false");
    xpath.load(Decoder.decode(cs.getContent()));

    xpath.setPath(value_list.toString());
    readRows(xpath, singleRow, asTypedValues);

    return 0;
  }

  /* Fills a row from the specified connector document. */
  private int readRow(XPathNavigator xpath, ColumnResultTable aRow, boolean typedValues) {
    int i;

    // The row is cleared before it is filled, so a cell with no matching node ends up with cleared
    // content.
    aRow.clear();
    String path = xpath.getPath();

    // Descends into an item wrapper when one is present, mirroring writeRows.
    if(xpath.exists(path + "/item")) {
      path += "/item";
      xpath.setPath(path);
    }

    for(i = 0; i < getColumnCount(); i++) {
      ColumnDescriptor column = (ColumnDescriptor)aRow.getColumns().elementAt(i);
      String fieldPath = path;

      // fieldPath is built from the row path each time, so every column starts from the row node
      // and not from the previous column.
      if(getColumnTagLength(i) > 0) {
        fieldPath += ("/" + getColumnTag(i));
        xpath.setPath(fieldPath);
      }

      // A single-column table whose node has no children takes its value from the current node
      // directly.
      if(getColumnCount() != 1 || xpath.getChildCount() != 0) {
        fieldPath += ("/" + column.getName());
        xpath.setPath(fieldPath);

      }

      readCell(xpath, column, typedValues);
    }
    return 0;
  }

  /**
  * Sets a cell value from the specified connector document.
  * The value is converted according to the cell's type.
  */
  private void readCell(XPathNavigator xpath, ColumnDescriptor cell, boolean typedValues) {
    HexBuffer value_list = new HexBuffer();

    value_list.set(xpath.getValue());

    int type = cell.getType();
    // Hex text is decoded for type 4. Dashes are removed for type 1 and colons for type 3, so
    // "10:30:00" is stored as "103000". Type 5 stores the whole node as XML text.
    if(type == 4) /* binary */ {
      value_list.decodeHex();
      cell.setDataRange(value_list.getBytes(), 0, value_list.length());
    }else if(type == 1) /* date */ {
      stripDashes(value_list);
      cell.setDataFromText(value_list.asString(), value_list.length());
    }else if(type == 3) /* time */ {
      stripColons(value_list);
      cell.setDataFromText(value_list.asString(), value_list.length());
    }else if(type == 5) {
      value_list.set(toXmlString(xpath));
      cell.setDataFromText(value_list.asString(), value_list.length());
    }else if(type == 0 || type == 29 || type == 28 || type == 30) {
      cell.setDataFromString(value_list.asString());
    }else {
      cell.setDataRange(value_list.getBytes(), 0, value_list.length());
    }

    // With typed values the unconverted node text is also kept as the cell label.
    if(typedValues) {
      cell.setLabel(xpath.getValue());
    }
  }

  public static void stripDashes(HexBuffer value_list) {
    HexBuffer qlfTemp = new HexBuffer();
    int i;

    for(i = 0; i < value_list.length(); i++) {
      if(value_list.charAt(i) != '-')
        qlfTemp.appendChar(value_list.charAt(i));
    }

    value_list.set(qlfTemp.asString());
  }

  public static void stripColons(HexBuffer value_list) {
    HexBuffer qlfTemp = new HexBuffer();
    int i;

    for(i = 0; i < value_list.length(); i++) {
      if(value_list.charAt(i) != ':')
        qlfTemp.appendChar(value_list.charAt(i));
    }

    value_list.set(qlfTemp.asString());
  }

  /**
   * Rebuilds a node and its children as markup. Leaf text is appended without escaping, and the
   * navigator is left on the last node visited, not on the starting one.
   */
  public static String toXmlString(XPathNavigator xpath) {
    int i;
    StringBuilder xml = new StringBuilder();
    String node = xpath.getNodeName();

    xml.append("<");
    xml.append(node);
    xml.append(">");

    if(xpath.getChildCount() == 0) {
      xml.append(xpath.getValue());
    }else {
      String path = xpath.getPath();

      for(i = 0; i < xpath.getChildCount(); i++) {
        xpath.setPath(path + "/[" + (i + 1) + "]");
        xml.append(toXmlString(xpath));
      }
    }

    xml.append("</");
    xml.append(node);
    xml.append(">");

    return xml.toString();
  }

  /**
   * Replaces the buffer's content with its escaped form in place.
   */
  public static void escapeXml(HexBuffer value_list) {
    HexBuffer buffer = new HexBuffer();

    buffer.append(StringUtil.escape(value_list.asString()));
    value_list.assign(buffer);
  }
}
