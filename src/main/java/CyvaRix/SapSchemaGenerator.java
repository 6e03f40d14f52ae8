package CyvaRix;

import java.io.File;
import java.util.Vector;

/**
 * Generates a schema file for a SAP table. It gathers appropriate data by
 * invoking DDIF_FIELDINFO_GET function module on SAP server. That
 * function module gives technical information about the table in
 * questions. See SAP documentation on DDIF_FIELDINFO_GET for more
 * information.
 */
public class SapSchemaGenerator extends TableReadBase implements ReaderHandler, Operation {

  private Vector columns = new Vector();

  private int currentRow = 0;  // row discovered during iteration

  @Override
  public String getLangMap() {
    // overrides base version by returning an empty string.

    return "";
  }

  /**
   * Reads the metadata of a SAP table into a schema file on disk.
   * @param args Stored procedure call arguments
   * @throws ConversionException thrown if schema file cannot be created
   */
  @Override
  public void execute( FunctionArguments args ) throws ConversionException {
    configure( args );

    // Mark the current activity.
    connection.setActivity("createschema", "CreateSchema");

    String nameOfTable = args.getValue("table");
    params.set("param:tabname", nameOfTable);
    params.set("Function", "DDIF_FIELDINFO_GET");

    // Clear the columns for each new table
    columns = new Vector();

    // Figure out the location where the schema files will be generated.
    String dir = connection.get("Location");
    if( StringUtil.isEmpty(dir)) {
        throw ExceptionWrapper.create(ErrorCategory.METADATA, "The Location connection property must be specified. The Location is the folder where schema files are created.");
    }

    // Invoke the function module on the server.
    RfcFunctionHandler logic = new RfcFunctionHandler();
    args.execute(logic, params, this);  // this instance receives the results as the ReaderHandler.

    // Generate the schema.
    String descriptionForTable = args.getValue("TableDescription");

    if (descriptionForTable == null || descriptionForTable.equals("")) {
      descriptionForTable = "The SAP table " + nameOfTable;
    }
    if (!dir.endsWith(File.separator)) {
        dir = dir + File.separator;
    }
    String name = StringUtil.normalizeName(nameOfTable);
    if (name.startsWith("_")) {
        name = name.substring(1);
    }
    String fileName = name + ".rsd";
    String filePath = dir + fileName;

    int columnWidthsFromDDIF = !StringUtil.isEqual("RFC_READ_TABLE", params.getValue("ReadTableFunction")) ? 1 : 0;

    StringBuilder schema = new StringBuilder();
    final String ver = "20";
    final String type = "SAPTable";
    schema.append( "<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n\n")
        .append("  <api:info")
        .append(" title=\"").append(name).append("\"")
        .append(" other:version=\"").append(ver).append("\"")
        .append(" other:saptabletype=\"").append(type).append("\"")
        .append(" other:isStandardTable=\"").append(isStandardName(name)).append("\"")
        .append(" description=\"").append(StringUtil.escape(descriptionForTable)).append(".\">\n\n");

    String beginComment = "";
    boolean commented = false;

    for ( int i = 0; i < columns.size(); i++ ) {
      String key = "";
      ColumnMeta col = (ColumnMeta)columns.elementAt(i);
      String type2 = col.getJavaType();
      int length = col.displayLength;

      if( columnWidthsFromDDIF != 0 && !(col.abapType.equals("s") || col.abapType.equals("b")) ) {
        // SAP tells us "how wide it's data is in an external program".
        length = col.outputLength;
      }
      else if (col.abapType.equals("C") || col.abapType.equals("N")) {
        length = col.length;
      }

      String precisionAndScale;
      int[] ff = DataTypes.getPrecisionInfo(connection, DataTypes.fromName(type2),
              null, null, null, false);

      if (type2.equals("string"))
      {
        precisionAndScale = AttributeFormat.precisionAttributes(DataTypes.fromName(type2), length, ff[1], ff[2]);
      }
      else if ("int".equals(col.getJavaType()) ||"double".equals(col.getJavaType())||"decimal".equals(col.getJavaType()))
      {
        precisionAndScale = AttributeFormat.precisionAttributes(DataTypes.fromName(type2), length + 2, length, col.getScale());
      }
      else
      {
        precisionAndScale = AttributeFormat.precisionAttributes(DataTypes.fromName(type2), ff[0], ff[1], ff[2]);
      }
      if( col.isKey ) {
          key = " key=\"true\"";
      }
      else if (!commented)
      {
        schema.append("    <!--You may add to or remove from the columns below.-->\n");
        commented = true;
      }

      String initialValue = beginComment;
      if (!col.isKey)
      {
        if (col.typeName.equals("QUAN") || col.typeName.equals("DEC")
                  || col.typeName.equals("D34D") || col.typeName.equals("D34R") || col.typeName.equals("D34S")
                  || col.typeName.equals("D16D") || col.typeName.equals("D16R") || col.typeName.equals("D16S"))
        {
          int loopCounter = 0;
          initialValue = "0";
          while (loopCounter < col.getScale()){
            if (loopCounter == 0)
            {
              initialValue +=  ".";
            }
            initialValue += "0";
            loopCounter += 1;
          }
        }
        else if (col.getJavaType().equals("int"))
        {
          initialValue += "0";
        }
        else if (col.typeName.equals("TIMS"))
        {
          initialValue = "000000";
        }
        else if (col.typeName.equals("DATS"))
        {
          initialValue = "00000000";
        }
        else if (col.abapType.equals("N") || col.abapType.equals("P") || col.abapType.equals("N")
                     || col.abapType.equals("X") || col.abapType.equals("D"))
        {
          int loopCounter = 0;
          int initialValueLeng = col.length;

          if (columnWidthsFromDDIF != 0) {
            initialValueLeng = col.outputLength;
          }

          while (loopCounter < initialValueLeng) {
            initialValue += "0";
            loopCounter += 1;
          }
        }
        else if (col.abapType.equals("D") || col.abapType.equals("T"))
        {
          int loopCounter = 0;
          int initialValueLeng = col.length;

          if (columnWidthsFromDDIF != 0) {
            initialValueLeng = col.outputLength;
          }

          while (loopCounter < initialValueLeng) {
            initialValue += "0";
            loopCounter += 1;
          }
        }
        else if (col.abapType.equals("C"))
        {
          int loopCounter = 0;
          int initialValueLeng = col.length;

          if (columnWidthsFromDDIF != 0) {
            initialValueLeng = col.outputLength;
          }

          while (loopCounter < initialValueLeng){
            initialValue +=  " ";
            loopCounter += 1;
          }
        }
        else if (col.abapType.equals("F"))
        {
          initialValue = "0.000000000E+00";
        }
      }

      String initialValF = "\" other:datatype=\"" + col.typeName + "\" "
                                   + "other:abaptype" + "=\"" + col.abapType + "\" "
                                   + "other:leng" + "=\"" + col.length + "\" "
                                   + "other:outputlen" + "=\"" + col.outputLength + "\" "
                                   + "other:initialvalue" + "=\"" + initialValue + "\" "
                                   + "IsStandardColumn" + "=\"" + col.visible ;

      if (col.internalName == null) {
        schema.append( "    <attr name=\"" + StringUtil.escape(col.fieldName) +
        "\" xs:type=\"" + col.getJavaType() + "\" " +  precisionAndScale + key +
        " description=\"" +  (col.fieldText.equals("") ? col.fieldName : StringUtil.escape(col.fieldText)) + "\" " +
        "other:internalname" + "=\"" + col.fieldName + "\" readonly=\"true" + initialValF + "\"/>\n" );
      }
      else {
        schema.append("    <attr name=\"" + StringUtil.escape(col.fieldName) +
        "\" xs:type=\"" + col.getJavaType() + "\" " + precisionAndScale + key +
        " description=\"" + (col.fieldText.equals("") ? col.fieldName : StringUtil.escape(col.fieldText)) + "\" " +
        "other:internalname" + "=\"" + col.internalName + "\" readonly=\"true" + initialValF + "\"/>\n");
      }
    }
    schema.append("  </api:info>\n\n\n\n");

    // Add script for "select *" equivalent:
    schema.append("<api:script method=\"GET\">\n  <api:set attr=\"table\" value=\"" + nameOfTable.toUpperCase() + "\"/>\n");

    schema.append("  <api:call op=\"sapadoRFCGetTable\">\n");
    schema.append("    <api:push/>\n");
    schema.append("  </api:call>\n");
    schema.append( "\n</api:script>\n\n\n");
    schema.append( "</api:script>" );

    // Write the schema file.
    connection.setActivity("diskio", "CreateSchema");

    SchemaWriter.write(args, schema.toString(), fileName, SchemaWriter.CREATE, false);

    args.setOutput("result", "success");
    args.setOutput("schemafile", filePath);
    args.setOutput("columns", "" + columns.size());
    args.addParameter("Schema: " + nameOfTable + ".rsd", "The schema " + filePath + " was created.");
  }

  /**
   * The only method necessary for implementing the ReaderHandler interface.
   * It receives the field information returned by DDIF_FIELDINFO_GET
   * in the DFIES_TAB table, row by row.
   */
  @Override
  public void fetchPage(RfcIterator nv) throws ConversionException {
    if(!StringUtil.isEmpty(nv.getValue("Table")) && "DFIES_TAB".equals(nv.getValue("Table")) ) {
      for(int z = 0; z < nv.count("Name"); z++)  {
        if(StringUtil.parseInt(nv.getValue("Row")) == currentRow) {
          if("FIELDNAME".equals(nv.getValueAt("Name", z))) {
            ColumnMeta col = columnAt(currentRow);
            String labelValue = nv.getValueAt("Value", z);
            String fieldName = TableReadBase.stripNonWordChars(labelValue);
            String fieldLabel = null;

            if(!labelValue.equals(fieldName)) {
                fieldLabel = labelValue;
            }
            col.fieldName = fieldName;
            col.internalName = fieldLabel;
          }
          if("INTLEN".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.displayLength = StringUtil.parseInt(nv.getValueAt("Value", z));
          }
          if("LENG".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.length = StringUtil.parseInt(nv.getValueAt("Value", z));
          }
          if("OUTPUTLEN".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.outputLength = StringUtil.parseInt(nv.getValueAt("Value", z));
          }
          if("INTTYPE".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.abapType = nv.getValueAt("Value", z);
          }
          if("DATATYPE".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.typeName = nv.getValueAt("Value", z);
          }
          if("FIELDTEXT".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.fieldText = nv.getValueAt("Value", z);
          }
          if("DECIMALS".equals(nv.getValueAt("Name",z))) {
            ColumnMeta col = columnAt(currentRow);
            col.decimalsText = nv.getValueAt("Value", z);
          }
          if("KEYFLAG".equals(nv.getValueAt("Name", z))) {
            ColumnMeta col = columnAt(currentRow);
            if(nv.getValueAt("Value", z).equals("X")) {
              col.isKey = true;
            }
            else {
              col.isKey = false;
            }
          }
          if("PRECFIELD".equals(nv.getValueAt("Name", z))) {
            columnAt(currentRow).visible = isStandardNameExtended(nv.getValueAt("Value",z));
          }
        }
        else {
          currentRow = StringUtil.parseInt(nv.getValue("Row"));
        }
      }
    }
  }

  /**
   * Either returns an ColumnMeta already created for the specified index -- or if
   * it's time to move on to the next Col -- creates a new column and
   * adds it to the column Vector.
   */
  private ColumnMeta columnAt(int index) {
    if(columns.size() > index) {
      return (ColumnMeta)columns.elementAt(index);
    }
    else {
      ColumnMeta col = new ColumnMeta(typeMapper);
      columns.add(col);
      return col;
    }
  }
}
