package CyvaRix;

// A source of records (the marker type of record-producing sources).
public interface RecordSource {
}
