package CyvaRix;

/** A marker interface extending the record source.
 */
public interface ExtendedRecordSource extends RecordSource
{
}
