/*
 * Static registry for the provider, filled once by the class initializer. It maps operation names
 * to the classes that implement them and holds the default provider options. procedures and
 * procedureOperation read those options to list the provider's own procedures and resolve a name
 * to its operation. createEngine builds a fresh engine chain for each connection.
 */
package CyvaRix;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ProviderRegistry {
    /**
     * Keys are upper-case dotted operation names, filled only in the static initializer.
     */
    public static final Hashtable<String, Class> operationClasses;
    /**
     * Stays null; nothing in this class assigns a map to it.
     */
    public static final Hashtable<String, Class> fallbackClasses;
    public static final OptionSet defaultOptions;

    /**
     * Each call builds a new RecordCache and RecordEngine. BATCH wraps the engine in a
     * BatchEngine, while any other mode, including null, returns the RecordEngine directly.
     */
    public static Engine createEngine(ConnectionContext context, EngineMode mode) {
        if (mode == EngineMode.BATCH) {
            RecordCache cache = new RecordCache(context, null);
            RecordEngine engine = new RecordEngine(context, cache);
            return new BatchEngine(context, engine);
        }
        else {
            RecordCache cache = new RecordCache(context, null);
            return new RecordEngine(context, cache);
        }
    }


    static {
        operationClasses = new Hashtable<String, Class>();
        fallbackClasses = null;
        defaultOptions = new OptionSet();
        // Defaults are written first, so the options extension class is set on top of them.
        registerDefaults(defaultOptions);
        defaultOptions.set(ProviderOption.ProviderOptionsExtensionClass, OptionsExtension.class);
        operationClasses.put("RSSBUS.SAPADOOPS.CREATEFUNCTIONSCHEMA", ProcedureSchemaWriter.class);
        operationClasses.put("RSSBUS.SAPADOOPS.CREATEQUERYSCHEMA", QuerySchemaCreator.class);
        operationClasses.put("RSSBUS.SAPADOOPS.CREATESCHEMA", SapSchemaGenerator.class);
        operationClasses.put("RSSBUS.SAPADOOPS.EXECUTEFUNCTION", SapFunctionCall.class);
        operationClasses.put("RSSBUS.SAPADOOPS.EXECUTEOPERATION", SapOperationExecutor.class);
        operationClasses.put("RSSBUS.SAPADOOPS.EXECUTEQUERY", SapQueryReader.class);
        operationClasses.put("RSSBUS.SAPADOOPS.RFCGETTABLE", SapTableReader3.class);
        operationClasses.put("RSSBUS.SAPADOOPS.LISTVIEWS", SapViewLister.class);
        operationClasses.put("RSSBUS.SAPADOOPS.LISTCOLUMNS", SapTableReader.class);
        operationClasses.put("RSSBUS.SAPADOOPS.RETRIEVEDATA", SapDataRetriever.class);
        operationClasses.put("RSSBUS.SAPADOOPS.LISTPROCEDURES", SapProcedureLister.class);
        operationClasses.put("RSSBUS.SAPADOOPS.LISTPROCEDUREPARAMETERS", SapFunctionProcedure.class);
        operationClasses.put("RSSBUS.SAPADOOPS.GETDELETED", SapDeletedRecords.class);
        operationClasses.put("COREOPS.CREATESCHEMA", CoreSchemaCreator.class);
        operationClasses.put("RSSBUS.SAPADOOPS.TRANSACTION", AutoCommitHandler.class);
        operationClasses.put("RSSBUS.SAPADOOPS.PUSHIDOC", SapIdocPusher.class);
        operationClasses.put("RSSBUS.SAPADOOPS.CLEARCACHE", SapCacheClearer.class);
    }

    // The provider's own procedures: the schema procedures CreateSchemaProcedures names, PushIDoc, and GetDeleted
    // as ReplicationSupportDeleted says. EXEC of one runs its operation; any other name is a function module.
    public static List<String> procedures() {
        List<String> names = new ArrayList<>();
        // Strips a trailing .rsb in any case, so the defaults give CreateTableSchema,
        // CreateQuerySchema and CreateFunctionSchema, then PushIDoc and GetDeleted.
        for (String file : (String[]) defaultOptions.get(ProviderOption.CreateSchemaProcedures)) {
            names.add(file.replaceFirst("(?i)\\.rsb$", ""));
        }
        names.add("PushIDoc");
        // Boolean.TRUE.equals treats a missing or null option as false instead of throwing.
        if (Boolean.TRUE.equals(defaultOptions.get(ProviderOption.ReplicationSupportDeleted))) {
            names.add("GetDeleted");
        }
        return names;
    }

    // The operation of an own procedure (CreateTableSchema is the driver's CreateSchema), else null.
    public static String procedureOperation(String name) {
        // Rebuilds the list on each call and returns on the first name that
        // NormalizationConfig.same accepts; for example, "PushIDoc" yields "sapadoPushIDoc".
        for (String procedure : procedures()) {
            if (NormalizationConfig.same(procedure, name)) {
                return procedure.equals("CreateTableSchema") ? "COREOPS.CREATESCHEMA" : "sapado" + procedure;
            }
        }
        return null;
    }

    /**
     * Public so that another option set can start from the same defaults; each call creates new
     * arrays, so callers do not share them.
     */
    public static void registerDefaults(OptionSet options) {
        options.set(ProviderOption.NormalizationOptions, (Object) NormalizationConfig.DEFAULT);
        options.set(ProviderOption.PreferredDateFormats, (Object)new String[] { "yyyy-MM-dd'T'HH:mm:ss.fffffff", "yyyy-MM-dd" });
        options.set(ProviderOption.ADOOpsTableAliasAsPrefix, Boolean.valueOf(false));
        // procedures reads this list, so adding a schema procedure here also lists it as an own
        // procedure.
        options.set(ProviderOption.CreateSchemaProcedures, (Object)new String[] { "CreateTableSchema.RSB", "CreateQuerySchema.RSB", "CreateFunctionSchema.RSB" });
        options.set(ProviderOption.ServerSideFunctions, (Object)new String[] { "COUNT" });
        options.set(ProviderOption.QueryEvaluation, SapTableSourceAdapter.class);
        options.set(ProviderOption.KeyProperties, (Object)new String[] { "Host", "GatewayHost" });
        options.set(ProviderOption.PseudoColumns, (Object)new String[] { "ReplicateDateTimeColumn" });
        options.set(ProviderOption.ReportTimeCheckColumn, Boolean.valueOf(true));
        // With this true, GetDeleted is included in procedures by default.
        options.set(ProviderOption.ReplicationSupportDeleted, Boolean.valueOf(true));
        options.set(ProviderOption.MergeAlways, Boolean.valueOf(true));
        options.set(ProviderOption.SQLCapabilityCriteria, (Object) SqlCapabilities.DEFAULT);
        // Each entry pairs a provider-specific name with a general name in the form Name=Name.
        options.set(ProviderOption.CustomizedProcedureParameters, (Object) new String[] { "SAPParameterType=ParameterType", "SAPDataType=NativeType", "SAPParameterStructInfo=StructInfo" });
        options.set(ProviderOption.SupportTransaction, Boolean.valueOf(true));
        options.set(ProviderOption.BinaryDataFormat, (Object)"HEXTEXT");
        options.set(ProviderOption.SupportsNegativePrecisionScale, Boolean.valueOf(true));
        options.set(ProviderOption.CustomizedSysTables, (Object) new String[] { "SAPTableType=saptabletype", "SAPTableClass=tableClass" });
        options.set(ProviderOption.CustomizedSysTableColumns, (Object) new String[] { "SAPDataType=datatype", "SAPColLength=leng" });
    }
}
