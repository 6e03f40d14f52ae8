/*
 * Runs a saved SAP query and writes each result as an output row. It checks that UserGroup and
 * Queryname are present, configures the connection, and picks the workspace. It then loads the
 * query, sets the row limit, adds selection ranges from parallel indexed parameter lists, applies
 * an optional variant, and executes the query. Each result becomes one committed row, with every
 * field stored under its trimmed, normalized original column name. A failure mentioning
 * NO_DATA_SELECTED is swallowed; other failures are rethrown, and the query client is closed in
 * every case.
 */
package CyvaRix;

import java.util.Vector;

public class SapQueryReader extends SapConnectionConfigurer implements Operation {
   @Override
   public String getLangMap() {
      return "";
   }

   @Override
   public void execute(FunctionArguments args) throws ConversionException {
      try {
         RequestUtil.requireValue(args, "UserGroup");
         RequestUtil.requireValue(args, "Queryname");
         this.configure(args);
         String strUserGroup = args.getValue("UserGroup");
         // An empty Workspace or "global" selects workspace 1, and "local" selects 0. Any other
         // value leaves the client's workspace unchanged.
         if (!StringUtil.isEmpty(args.getValue("Workspace")) && !args.getValue("Workspace").toLowerCase().equals("global")) {
            if (args.getValue("Workspace").toLowerCase().equals("local")) {
               this.queryClient.setWorkspace(0);
            }
         } else {
            this.queryClient.setWorkspace(1);
         }

         this.queryClient.setQueryName(args.getValue("Queryname"));
         this.queryClient.setUserGroup(strUserGroup);
         // `hasError` is cleared around `loadQuery` and `executeQuery`. The catch block reads it
         // to choose between the errorCode/errorText message and a `SapQueryException`.
         this.hasError = false;
         this.queryClient.loadQuery();
         this.hasError = false;
         // An empty Limit gives -1; otherwise the text is parsed as an integer.
         if (!StringUtil.isEmpty(args.getValue("Limit"))) {
            this.queryClient.setRowLimit(StringUtil.parseInt(args.getValue("Limit")));
         } else {
            this.queryClient.setRowLimit(-1);
         }

         // The chained comparisons require ParamIndex, ParamUpperLimit, ParamLowerLimit,
         // ParamRangeOption and ParamName to have the same count, so entry i of each list belongs
         // to the same criterion.
         if (args.count("ParamIndex") != args.count("ParamUpperLimit") || args.count("ParamUpperLimit") != args.count("ParamLowerLimit") || args.count("ParamLowerLimit") != args.count("ParamRangeOption") || args.count("ParamLowerLimit") != args.count("ParamName")) {
            throw ExceptionWrapper.error("An error occurred while reading the selection criteria.");
         }

         int i;
         for(i = 0; i < args.count("ParamIndex"); ++i) {
            int paramIndex = StringUtil.parseInt(args.getValueAt("ParamIndex", i));
            String paramUpperLimit = args.getValueAt("ParamUpperLimit", i);
            String paramLowerLimit = args.getValueAt("ParamLowerLimit", i);
            String paramRangeOption = args.getValueAt("ParamRangeOption", i);
            int rangeOption = 0;
            // Valid indexes run from 0 to `getParameterCount()` minus 1. The error reports the
            // entry's ParamName, not its index.
            if (paramIndex < 0 || paramIndex >= this.queryClient.getParameterCount()) {
               throw ExceptionWrapper.error("The specified parameter {0} is not recognized as a valid selection criteria.", args.getValueAt("ParamName", i));
            }

            // Example: "BT" gives 6. Matching is case-sensitive, and unrecognized text keeps 0,
            // the same code as "EQ".
            if (paramRangeOption.equals("EQ")) {
               rangeOption = 0;
            } else if (paramRangeOption.equals("NE")) {
               rangeOption = 1;
            } else if (paramRangeOption.equals("GT")) {
               rangeOption = 2;
            } else if (paramRangeOption.equals("LT")) {
               rangeOption = 3;
            } else if (paramRangeOption.equals("GE")) {
               rangeOption = 4;
            } else if (paramRangeOption.equals("LE")) {
               rangeOption = 5;
            } else if (paramRangeOption.equals("BT")) {
               rangeOption = 6;
            } else if (paramRangeOption.equals("NB")) {
               rangeOption = 7;
            } else if (paramRangeOption.equals("CP")) {
               rangeOption = 8;
            } else if (paramRangeOption.equals("NP")) {
               rangeOption = 9;
            }

            this.queryClient.selectParameter(paramIndex);
            this.queryClient.getSelectionRanges().add(new SelectionRange(paramUpperLimit, paramLowerLimit, rangeOption, 0));
         }

         if (!StringUtil.isEmpty(args.getValue("Variant"))) {
            // The variant is applied only when given, and is normalized first.
            this.queryClient.setVariant(StringUtil.normalize(args.getValue("Variant")));
         }

         this.hasError = false;
         this.queryClient.executeQuery();
         this.hasError = false;
         // Logged only when a performance logger exists and the log level is 3 or higher.
         if (this.perfLogger != null && this.logLevel >= 3) {
            this.perfLogger.log(3, MessageKeys.QUERY_LOG, "Executed query " + args.getValue("Queryname") + ", found " + this.queryClient.getResultCount() + " results.");
         }

         for(i = 0; i < this.queryClient.getResultCount(); ++i) {
            // The current result must be set before `getFields`, which then returns that result's
            // fields.
            this.queryClient.setCurrentResult(i);
            Vector sapFields = this.queryClient.getFields();

            for(int n = 0; n < sapFields.size(); ++n) {
               ColumnDescriptor sapField = (ColumnDescriptor)sapFields.get(n);
               String sapFieldValue = sapField.getLabel();
               // The output name comes from the QueryFieldsOriginalName entry at the same position
               // n, and the value is the field's label.
               args.setOutput(StringUtil.normalizeName(this.queryClient.getProperty("QueryFieldsOriginalName[" + n + "]").trim()), sapFieldValue);
               // Per-value logging happens only for the first result, so the log shows one sample
               // row.
               if (i == 0 && this.perfLogger != null && this.logLevel >= 3) {
                  this.perfLogger.log(3, MessageKeys.QUERY_LOG, "Found result value \"" + sapFieldValue + "\", for SAP Query column [" + this.queryClient.getProperty("QueryFieldsOriginalName[" + n + "]").trim() + "].");
               }
            }

            args.commitRow();
         }
      } catch (Exception e) {
         String strError = e.getMessage();
         // A NO_DATA_SELECTED failure ends the call quietly, and rows committed before it stay
         // committed.
         if (strError == null || strError.indexOf("NO_DATA_SELECTED") == -1) {
            if (this.hasError && !StringUtil.isEmpty(args.getValue("RFCUrl"))) {
               throw ExceptionWrapper.error("ERROR: {0}. Message: {1}", this.errorCode, this.errorText);
            }

            throw new SapQueryException(strError);
         }
      } finally {
         // Runs on success and on every failure, including the swallowed NO_DATA_SELECTED case.
         if (this.queryClient != null) this.queryClient.close();
      }

   }
}
