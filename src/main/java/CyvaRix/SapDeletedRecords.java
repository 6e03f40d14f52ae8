package CyvaRix;

// GETDELETED: the keys of the table's rows that the change documents mark as deleted (CDPOS CHNGIND 'D')
// in the query's ReplicateDateTimeColumn window, one pushed item per deleted row with its key fields.
public class SapDeletedRecords implements Operation {
    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        new ChangeDocReader().load(args, true);
    }
}
