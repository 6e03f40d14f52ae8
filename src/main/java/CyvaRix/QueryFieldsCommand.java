/*
 * Lists the fields of a named query as result rows. It requires UserGroup and Query, configures
 * the connection, picks the workspace, and loads the query. It gathers the output fields first,
 * then the input parameters. A parameter whose name matches an output field only adds its input
 * index, and its description when the field has none, to that field. Each field with a non-empty
 * name becomes one row. Errors become a SapQueryException, or a formatted error when an error is
 * flagged and RFCUrl is set, and the query client is closed in every case.
 */
package CyvaRix;

import java.util.Hashtable;
import java.util.Vector;

public class QueryFieldsCommand extends SapConnectionConfigurer implements Operation {
   @Override
   public String getLangMap() {
      return "";
   }

   @Override
   public void execute(FunctionArguments reg) throws ConversionException {
      try {
         RequestUtil.requireValue(reg, "UserGroup");
         RequestUtil.requireValue(reg, "Query");
         this.configure(reg);
         String userGrp = reg.getValue("UserGroup");
         // An empty Workspace or "global" selects 1, "local" selects 0, and any other value leaves
         // the client's workspace unchanged.
         if (StringUtil.isEmpty(reg.getValue("Workspace"))) {
            this.queryClient.setWorkspace(1);
         } else if (reg.getValue("Workspace").toLowerCase().equals("global")) {
            this.queryClient.setWorkspace(1);
         } else if (reg.getValue("Workspace").toLowerCase().equals("local")) {
            this.queryClient.setWorkspace(0);
         }

         this.queryClient.setQueryName(reg.getValue("Query"));
         this.queryClient.setUserGroup(userGrp);
         this.queryClient.loadQuery();
         Vector fields = new Vector();
         // Maps each trimmed output field name to its position in fields, so a matching parameter
         // can find the entry it must update.
         Hashtable fieldMap = new Hashtable();
         Vector outputParams = this.queryClient.getOutputFields();

         for (int i = 0; i < outputParams.size(); ++i) {
            OutputField param = (OutputField) outputParams.get(i);
            String sqlType = this.toSqlType(param.getType());
            FieldInfo fieldInfo = new FieldInfo();
            fieldInfo.fieldName = param.getName().trim();
            fieldInfo.type = sqlType;
            fieldInfo.description = param.getDescription().trim();
            fieldInfo.decimals = param.getDecimals();
            fieldInfo.inputIndex = "";
            fieldInfo.length = param.getLength();
            // Output fields keep an empty apiName and inputIndex unless a matching parameter sets
            // the index later.
            fieldInfo.fieldClass = "output";
            fieldMap.put(fieldInfo.fieldName, i);
            fields.add(fieldInfo);
         }

         for (int i = 0; i < this.queryClient.getParameterCount(); ++i) {
            FieldInfo parameter = new FieldInfo();
            this.queryClient.selectParameter(i);
            // An input parameter that is also an output field only adds its index to that field.
            if (fieldMap.containsKey(this.queryClient.getParameterName())) {
               // For example, if output field NAME sits at position 2 and parameter NAME has index
               // 1, the field at position 2 gets inputIndex "1" and no new row is added.
               FieldInfo fieldInfo = (FieldInfo) fields.elementAt(StringUtil.parseInt("" + fieldMap.get(this.queryClient.getParameterName())));
               fieldInfo.inputIndex = "" + this.queryClient.getParameterIndex();
               if (!StringUtil.isEmpty(this.queryClient.getParameterDescription()) && StringUtil.isEmpty(fieldInfo.description)) {
                  fieldInfo.description = this.queryClient.getParameterDescription();
               }
            } else {
               String sqlType = this.toSqlType(this.queryClient.getParameterType());
               parameter.fieldName = this.queryClient.getParameterName().trim();
               parameter.apiName = this.queryClient.getParameterApiName().trim();
               parameter.description = this.queryClient.getParameterDescription().trim();
               parameter.type = sqlType;
               parameter.inputIndex = "" + this.queryClient.getParameterIndex();
               parameter.length = this.queryClient.getParameterLength();
               parameter.fieldClass = "input";
               // Parameters without a matching output field are added after all the output fields,
               // in parameter order.
               fields.add(parameter);
            }
         }

         for (int i = 0; i < fields.size(); ++i) {
            FieldInfo field = (FieldInfo) fields.elementAt(i);
            // A field whose name is empty, for example one that was blank before trimming,
            // produces no row.
            if (!StringUtil.isEmpty(field.fieldName)) {
               reg.setOutput("FieldClass", field.fieldClass);
               reg.setOutput("FieldName", field.fieldName);
               reg.setOutput("FieldApiName", field.apiName);
               reg.setOutput("FieldDescription", field.description);
               reg.setOutput("FieldType", field.type);
               reg.setOutput("FieldInputIndex", field.inputIndex);
               reg.setOutput("FieldDecimals", "" + field.decimals);
               reg.setOutput("FieldLength", "" + field.length);
               reg.commitRow();
            }
         }
      } catch (Exception e) {
         String errorMessage = e.getMessage();
         // When an error is flagged and RFCUrl is set, the message is built from the stored error
         // code and text instead of the exception message.
         if (this.hasError) {
            if (!StringUtil.isEmpty(reg.getValue("RFCUrl"))) {
               throw ExceptionWrapper.create("ERROR: {0}. Message: {1}", this.errorCode, this.errorText);
            }

            throw new SapQueryException(errorMessage);
         }

         throw new SapQueryException(errorMessage);
      } finally {
         // Runs on success and on failure, so the query client is closed after every execute that
         // created it.
         if (this.queryClient != null) this.queryClient.close();
      }

   }

   class FieldInfo {
      public String type = "";
      public String description = "";
      public String apiName = "";
      public String fieldName = "";
      public String fieldClass = "";
      public String inputIndex = "";
      public int length = 0;
      public int decimals = 0;
   }
}
