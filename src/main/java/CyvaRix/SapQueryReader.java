package CyvaRix;

import java.util.Vector;

public class SapQueryReader extends SapConnectionConfigurer implements SapOperation {
   @Override
   public String getDescription() {
      return "";
   }

   @Override
   public void execute(FunctionArguments args) throws ConversionException {
      try {
         RequestUtil.requireValue(args, "UserGroup");
         RequestUtil.requireValue(args, "Queryname");
         this.configureConnection(args);
         String strUserGroup = args.get("UserGroup");
         if (!StringUtil.isEmpty(args.get("Workspace")) && !args.get("Workspace").toLowerCase().equals("global")) {
            if (args.get("Workspace").toLowerCase().equals("local")) {
               this.sapQuery.setWorkspace(0);
            }
         } else {
            this.sapQuery.setWorkspace(1);
         }

         this.sapQuery.setQueryName(args.get("Queryname"));
         this.sapQuery.setUserGroup(strUserGroup);
         this.rfcFailed = false;
         this.sapQuery.loadQuery();
         this.rfcFailed = false;
         if (!StringUtil.isEmpty(args.get("Limit"))) {
            this.sapQuery.setRowLimit(StringUtil.toInt(args.get("Limit")));
         } else {
            this.sapQuery.setRowLimit(-1);
         }

         if (args.count("ParamIndex") != args.count("ParamUpperLimit") || args.count("ParamUpperLimit") != args.count("ParamLowerLimit") || args.count("ParamLowerLimit") != args.count("ParamRangeOption") || args.count("ParamLowerLimit") != args.count("ParamName")) {
            throw ExceptionWrapper.error("An error occurred while reading the selection criteria.");
         }

         int i;
         for(i = 0; i < args.count("ParamIndex"); ++i) {
            int paramIndex = StringUtil.toInt(args.getAt("ParamIndex", i));
            String paramUpperLimit = args.getAt("ParamUpperLimit", i);
            String paramLowerLimit = args.getAt("ParamLowerLimit", i);
            String paramRangeOption = args.getAt("ParamRangeOption", i);
            int rangeOption = 0;
            if (paramIndex < 0 || paramIndex > this.sapQuery.getSelectionCount()) {
               throw ExceptionWrapper.error("The specified parameter {0} is not recognized as a valid selection criteria.", args.get("ParamName"));
            }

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

            this.sapQuery.selectParameter(paramIndex);
            this.sapQuery.getSelectionRanges().add(new SelectionRange(paramUpperLimit, paramLowerLimit, rangeOption, 0));
         }

         if (!StringUtil.isEmpty(args.get("Variant"))) {
            this.sapQuery.setVariant(StringUtil.normalize(args.get("Variant")));
         }

         this.rfcFailed = false;
         this.sapQuery.executeQuery();
         this.rfcFailed = false;
         if (this.logger != null && this.logLevel >= 3) {
            this.logger.log(3, MessageKeys.QUERY_LOG, "Executed query " + args.get("Queryname") + ", found " + this.sapQuery.getResultCount() + " results.");
         }

         for(i = 0; i < this.sapQuery.getResultCount(); ++i) {
            this.sapQuery.setCurrentResult(i);
            Vector sapFields = this.sapQuery.getFields();

            for(int n = 0; n < sapFields.size(); ++n) {
               ColumnDescriptor sapField = (ColumnDescriptor)sapFields.get(n);
               String sapFieldValue = sapField.getLabel();
               args.put(StringUtil.escapeName(this.sapQuery.getProperty("QueryFieldsOriginalName[" + n + "]").trim()), sapFieldValue);
               if (i == 0 && this.logger != null && this.logLevel >= 3) {
                  this.logger.log(3, MessageKeys.QUERY_LOG, "Found result value \"" + sapFieldValue + "\", for SAP Query column [" + this.sapQuery.getProperty("QueryFieldsOriginalName[" + n + "]").trim() + "].");
               }
            }

            args.nextRow();
         }
      } catch (Exception e) {
         String strError = e.getMessage();
         if (strError == null || strError.indexOf("NO_DATA_SELECTED") == -1) {
            if (this.rfcFailed && !StringUtil.isEmpty(args.get("RFCUrl"))) {
               throw ExceptionWrapper.error("ERROR: {0}. Message: {1}", this.rfcErrorCode, this.rfcErrorMessage);
            }

            throw new SapQueryException(strError);
         }
      } finally {
         this.sapQuery.close();
      }

   }
}
