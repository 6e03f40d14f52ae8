package CyvaRix;

import java.util.Vector;

// Lists the variants of a SAP Query (arguments UserGroup, Query, Workspace: Global (default) or Local): one
// item with Variant per variant.
public class ListQueriesCommand extends SapConnectionConfigurer implements Operation {
   @Override
   public String getLangMap() {
      return "";
   }

   @Override
   public void execute(FunctionArguments args) throws ConversionException {
      try {
         RequestUtil.requireValue(args, "UserGroup");
         RequestUtil.requireValue(args, "Query");
         this.configure(args);
         this.queryClient.setWorkspace(StringUtil.equalsIgnoreCase(args.getValue("Workspace"), "local") ? 0 : 1);
         this.queryClient.setQueryName(args.getValue("Query"));
         this.queryClient.setUserGroup(args.getValue("UserGroup"));
         Vector variants = this.queryClient.getVariants();
         for (int i = 0; i < variants.size(); ++i) {
            args.setOutput("Variant", (String) variants.get(i));
            args.commitRow();
         }
      } catch (ConversionException e) {
         throw e;
      } catch (Exception e) {
         throw new SapQueryException(e.getMessage());
      } finally {
         if (this.queryClient != null) {
            this.queryClient.close();
         }
      }
   }
}
