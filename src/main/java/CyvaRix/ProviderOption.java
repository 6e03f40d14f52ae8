package CyvaRix;

// The options a provider gives the engine (ProviderRegistry.registerDefaults).
public enum ProviderOption {
    ProviderOptionsExtensionClass,
    NormalizationOptions,
    PreferredDateFormats,
    ADOOpsTableAliasAsPrefix,
    CreateSchemaProcedures,
    ServerSideFunctions,
    QueryEvaluation,
    KeyProperties,
    PseudoColumns,
    ReportTimeCheckColumn,
    ReplicationSupportDeleted,
    MergeAlways,
    SQLCapabilityCriteria,
    CustomizedProcedureParameters,
    SupportTransaction,
    BinaryDataFormat,
    SupportsNegativePrecisionScale,
    CustomizedSysTables,
    CustomizedSysTableColumns
}
