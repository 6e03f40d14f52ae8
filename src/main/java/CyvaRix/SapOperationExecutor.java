package CyvaRix;

import java.util.Locale;

// EXECUTEOPERATION: runs the operation named by the argument Operation (sapado<X>, RSSBUS.SAPADOOPS.<X>, or
// <X> alone) with the other arguments, and pushes each item it pushes.
public class SapOperationExecutor implements Operation, ReaderHandler {
    private FunctionArguments args;

    @Override
    public String getLangMap() {
        return "";
    }

    @Override
    public void execute(FunctionArguments args) throws ConversionException {
        this.args = args;
        String name = args.getValue("Operation");
        if (StringUtil.isBlank(name)) {
            throw new ConversionException("The Operation argument is required.");
        }
        name = name.trim();
        if (name.indexOf('.') < 0 && !name.toLowerCase(Locale.ROOT).startsWith("sapado")) {
            name = "sapado" + name;
        }
        if (ExecutionContext.find(name) instanceof SapOperationExecutor) {
            throw new ConversionException("The operation [" + name + "] cannot be run by EXECUTEOPERATION.");
        }
        args.call(name, copyArguments(args, "Operation"), this, args.getOutput(), null);
    }

    @Override
    public void fetchPage(RfcIterator item) throws ConversionException {
        args.commitRow();
    }

    // A new item with the arguments of the run, without the names given.
    static RfcIterator copyArguments(FunctionArguments args, String... skip) throws ConversionException {
        RfcIterator copy = args.createItem();
        RfcIterator given = args.getParameters();
        for (String name : given.getNames()) {
            boolean skipped = false;
            for (String s : skip) {
                skipped |= StringUtil.equalsIgnoreCase(s, name);
            }
            for (int i = 0; !skipped && i < given.count(name); i++) {
                copy.set(name + "#", given.getValueAt(name, i));
            }
        }
        return copy;
    }
}
