package CyvaRix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

// Runs an operation on its own thread from the first hasNext() on; its pushed items wait in a buffer
// of bufferSize items until read. hasNext() waits for the next one at most timeout seconds.
public class RfcCursor implements RfcResultSet {
    private static final Object END = new Object();

    private final OperationArguments args;
    private final Operation operation;
    private final RfcIterator input;
    private BlockingQueue<Object> queue;
    private int timeout = 60;
    private int bufferSize = 1000;
    private int fetchMode;
    private ItemWrapper current;
    private boolean done;

    public RfcCursor(OperationArguments args, Operation operation, RfcIterator input) {
        this.args = args;
        this.operation = operation;
        this.input = input == null ? new ItemWrapper(new ItemData()) : input;
    }

    @Override
    public boolean hasNext() throws ConversionException {
        if (done) {
            return false;
        }
        if (queue == null) {
            start();
        }
        Object next;
        try {
            next = queue.poll(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConversionException("The read was interrupted.", e);
        }
        if (next == null) {
            throw new ConversionException("rsb:cursor", "Timed out after " + timeout + " seconds waiting for the next row.");
        }
        if (next == END) {
            done = true;
            return false;
        }
        if (next instanceof ConversionException) {
            done = true;
            throw (ConversionException) next;
        }
        if (next instanceof RuntimeException) {
            done = true;
            throw (RuntimeException) next;
        }
        current = new ItemWrapper((ItemData) next);
        current.setWritable(true);
        return true;
    }

    private void start() {
        queue = new ArrayBlockingQueue<>(Math.max(1, bufferSize));
        ItemData arguments = ((ItemWrapper) input).getData();
        Thread producer = new Thread(() -> {
            try {
                args.getContext().call(operation, arguments, (ctx, item) -> put(ItemData.copy(item, true)), null, null);
            } catch (ConversionException | RuntimeException e) {
                put(e);
            } finally {
                put(END);
            }
        }, "RfcCursor");
        producer.setDaemon(true);
        producer.start();
    }

    private void put(Object item) {
        try {
            queue.put(item);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public RfcIterator getRow() {
        return current;
    }

    // Pushes the current item as a row of args: in row mode the values of its row under the names of its
    // column map (in the order of the row; empty positions left out), then its attributes.
    @Override
    public void emitRow(FunctionArguments target) throws ConversionException {
        Vector row = current.getRow();
        Map<String, Integer> columns = current.getColumnMap();
        if (row != null && columns != null) {
            List<Map.Entry<String, Integer>> ordered = new ArrayList<>(columns.entrySet());
            ordered.sort(Map.Entry.comparingByValue());
            for (Map.Entry<String, Integer> column : ordered) {
                Object value = column.getValue() < row.size() ? row.get(column.getValue()) : null;
                if (value != null) {
                    target.setOutput(column.getKey(), value.toString());
                }
            }
        }
        for (String name : current.getNames()) {
            for (int i = 0; i < current.count(name); i++) {
                target.setOutput(i == 0 ? name : name + "#", current.getValueAt(name, i));
            }
        }
        target.commitRow();
    }

    @Override
    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    @Override
    public void setBufferSize(int items) {
        bufferSize = items;
    }

    // Kept as given; the cursor reads items in the order they are pushed.
    @Override
    public void setFetchMode(int mode) {
        fetchMode = mode;
    }
}
