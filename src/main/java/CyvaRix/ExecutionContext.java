package CyvaRix;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

// The run of one operation: its arguments (read side), the item it pushes, where pushed items go, and the
// variables it sees (those of the run that called it, unless set here). Operations are found by name in
// ProviderRegistry.operationClasses: "sapadoX" and "RSSBUS.SAPADOOPS.X" name the same class.
public class ExecutionContext {
    public static class Settings {
        public boolean copyOnPush;
    }

    public final Stack<String> nameStack = new Stack<>();
    public final Settings settings = new Settings();
    private final ExecutionContext parent;
    private final String connectionString;
    private final Map<String, Object> variables = new HashMap<>();
    private final ItemData pushedData;
    private final ItemData argumentData;
    private final ItemData auxData;
    private final Callback callback;

    // The root of a run, with the connection string and the variables the operations read
    // ("connection", "query", "statestore" ...).
    public ExecutionContext(String connectionString, Map<String, Object> variables) {
        this(null, connectionString, new ItemData(), null, null, null);
        if (variables != null) {
            variables.forEach((k, v) -> this.variables.put(k.toLowerCase(Locale.ROOT), v));
        }
    }

    private ExecutionContext(ExecutionContext parent, String connectionString, ItemData pushed, ItemData arguments,
                             ItemData aux, Callback callback) {
        this.parent = parent;
        this.connectionString = connectionString;
        this.pushedData = pushed;
        this.argumentData = arguments;
        this.auxData = aux;
        this.callback = callback;
    }

    // The item the operation pushes.
    public ItemData getPushedData() {
        return pushedData;
    }

    // The operation's arguments.
    public ItemData getArgumentData() {
        return argumentData;
    }

    public ItemData getAuxData() {
        return auxData;
    }

    public Callback getCallback() {
        return callback;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public static Operation find(String name) throws ConversionException {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.startsWith("SAPADO")) {
            key = "RSSBUS.SAPADOOPS." + key.substring("SAPADO".length());
        }
        Class type = ProviderRegistry.operationClasses.get(key);
        if (type == null) {
            throw new ConversionException("rsb:call", "The operation [" + name + "] is not defined.");
        }
        try {
            return (Operation) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConversionException("The operation [" + name + "] could not be created: " + e.getMessage(), e);
        }
    }

    public void call(String name, ItemData input, Callback cb, ItemData output, ItemData aux) throws ConversionException {
        run(name, find(name), input, cb, output, aux);
    }

    public void call(Operation op, ItemData input, Callback cb, ItemData output, ItemData aux) throws ConversionException {
        run(op.getClass().getSimpleName(), op, input, cb, output, aux);
    }

    // The input item is the callee's arguments; it pushes into output, or a new item.
    private ExecutionContext run(String name, Operation op, ItemData input, Callback cb, ItemData output, ItemData aux)
            throws ConversionException {
        ExecutionContext child = new ExecutionContext(this, connectionString, output == null ? new ItemData() : output,
                input == null ? new ItemData() : input, aux, cb);
        child.settings.copyOnPush = settings.copyOnPush;
        child.nameStack.addAll(nameStack);
        child.nameStack.push(name);
        op.execute(new OperationArguments(child));
        return child;
    }

    // Runs the operation of the request and returns copies of the items it pushed.
    public Vector query(OperationRequest request, ItemData input, ItemData subject, ItemData aux) throws ConversionException {
        Vector items = new Vector();
        Callback collect = (ctx, item) -> items.add(ItemData.copy(item, true));
        Operation op = request.operation != null ? request.operation : find(request.name);
        run(request.name != null ? request.name : op.getClass().getSimpleName(), op, input, collect, subject, aux);
        return items;
    }

    public Object getVariable(String name) {
        String key = name.toLowerCase(Locale.ROOT);
        for (ExecutionContext c = this; c != null; c = c.parent) {
            if (c.variables.containsKey(key)) {
                return c.variables.get(key);
            }
        }
        return null;
    }

    public Object resolveVariable(String name) throws ConversionException {
        Object value = getVariable(name);
        if (value == null) {
            throw new ConversionException("rsb:variable", "The variable [" + name + "] is not defined.");
        }
        return value;
    }

    public void setVariable(String name, Object value) {
        variables.put(name.toLowerCase(Locale.ROOT), value);
    }
}
