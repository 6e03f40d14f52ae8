package CyvaRix;

// How an engine runs statements: one at a time, or as a batch.
public enum EngineMode {
    RECORD,
    BATCH
}
