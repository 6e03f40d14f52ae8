/*
 * Receives callbacks from a ServiceComponent and passes each one on to an optional listener. The
 * constructor creates the component with this adapter as its callback, then applies a fixed set of
 * default settings while the component's initializing flag is raised. After construction, config
 * forwards text settings to the component. Each handle method is a plain relay: with no listener
 * set, the call is dropped and nothing else happens.
 */
package CyvaRix;

public class CallbackAdapter implements ServiceCallback
{
    /**
     * Set only by the constructor; config relies on it being in place.
     */
    private ServiceComponent service = null;
    /**
     * Null when the no-argument constructor is used, which is why every handler tests it before
     * forwarding.
     */
    private ServiceCallbackListener listener = null;

    public CallbackAdapter()
    {
        this(null);
    }

    public CallbackAdapter(ServiceCallbackListener listener)
    {
        this(listener, null);
    }

    /**
     * The other two constructors chain here, passing null for what they do not take.
     */
    public CallbackAdapter(ServiceCallbackListener listener, Object key)
    {
        this.listener = listener;
        try
        {
            // A null key is replaced by the adapter itself, so the component always receives a
            // non-null key object.
            this.service = new ServiceComponent(this, key == null ? this : key);
            // The flag is true only while the default setters below run and is lowered again after
            // the try block, so the component can tell these setup calls apart from later ones.
            this.service.initializing = true;
            this.service.setEnabled(false);
            this.service.setStart(0);
            this.service.setFormat(21);
            this.service.setStrict(false);
            this.service.setLevel(3);
        }
        catch (ServiceException e)
        {
            // configuration failures are ignored
        }
        this.service.initializing = false;
    }

    /**
     * Passes the text to the component's config and returns its result unchanged; a checked
     * ServiceException is rethrown as UncheckedServiceException, so callers need not declare it.
     */
    public String config(String text)
    {
        try
        {
            return this.service.config(text);
        }
        catch (ServiceException e)
        {
            throw new UncheckedServiceException(e);
        }
    }

    /**
     * Like every handler below, this forwards its arguments to the listener unchanged, and any
     * array is passed as the same reference rather than a copy.
     */
    @Override
    public void handleValues(String className, String fileType, String schemaName, String[] classMembers)
    {
        if (listener != null)
        {
            listener.handleValues(className, fileType, schemaName, classMembers);
        }
    }

    @Override
    public void handleName(String className)
    {
        if (listener != null)
        {
            listener.handleName(className);
        }
    }

    @Override
    public void handleFlags(String fieldName, int patternId, boolean[] flags)
    {
        if (listener != null)
        {
            listener.handleFlags(fieldName, patternId, flags);
        }
    }

    @Override
    public void handleSelectedField(String fieldName, String javaType, String selector, boolean indexed, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleSelectedField(fieldName, javaType, selector, indexed, positions, values);
        }
    }

    @Override
    public void handleField(String fieldName, String javaType, boolean indexed, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleField(fieldName, javaType, indexed, positions, values);
        }
    }

    @Override
    public void handleSelectedTable(String fieldName, String javaType, String selector, boolean indexed, String[] columns, String[] types, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleSelectedTable(fieldName, javaType, selector, indexed, columns, types, positions, values);
        }
    }

    @Override
    public void handleOtherField(String fieldName, String javaType, boolean indexed, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleOtherField(fieldName, javaType, indexed, positions, values);
        }
    }

    @Override
    public void handleOtherName(String fieldName)
    {
        if (listener != null)
        {
            listener.handleOtherName(fieldName);
        }
    }

    @Override
    public void handleRange(String className, String fileType, int textOffset, int length, String maxValue)
    {
        // The offset, length and value are forwarded as given; no range check is made here.
        if (listener != null)
        {
            listener.handleRange(className, fileType, textOffset, length, maxValue);
        }
    }

    @Override
    public void handleOffset(String text, int textOffset, String minValue)
    {
        if (listener != null)
        {
            listener.handleOffset(text, textOffset, minValue);
        }
    }

    @Override
    public void handleExtraField(String fieldType, String javaType, boolean indexed, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleExtraField(fieldType, javaType, indexed, positions, values);
        }
    }

    @Override
    public void handleSizedTable(String fieldName, String javaType, long prefetchRows, boolean indexed, String[] columns, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleSizedTable(fieldName, javaType, prefetchRows, indexed, columns, positions, values);
        }
    }

    @Override
    public void handleOtherTable(String fieldName, String javaType, boolean indexed, String[] columns, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleOtherTable(fieldName, javaType, indexed, columns, positions, values);
        }
    }

    @Override
    public void handleTable(String fieldName, String javaType, boolean indexed, String[] columns, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleTable(fieldName, javaType, indexed, columns, positions, values);
        }
    }

    @Override
    public void handleOtherSelectedField(String fieldName, String javaType, String selector, boolean indexed, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleOtherSelectedField(fieldName, javaType, selector, indexed, positions, values);
        }
    }

    @Override
    public void handleSizedTableOptions(String fieldType, String javaType, long fieldSize, boolean indexed, boolean positionRelative, boolean sequential, String[] columns, int[] positions, String[] values)
    {
        if (listener != null)
        {
            listener.handleSizedTableOptions(fieldType, javaType, fieldSize, indexed, positionRelative, sequential, columns, positions, values);
        }
    }

    @Override
    public void handleKey(String fieldName, int patternId, String statementClass, String generatedKeyName)
    {
        if (listener != null)
        {
            listener.handleKey(fieldName, patternId, statementClass, generatedKeyName);
        }
    }

    @Override
    public void handleStatement(String fieldName, int patternId, String statementClass)
    {
        if (listener != null)
        {
            listener.handleStatement(fieldName, patternId, statementClass);
        }
    }

    @Override
    public void handleBinary(String name, byte[] data, String type, String encoding, String format, boolean[] flags)
    {
        if (listener != null)
        {
            listener.handleBinary(name, data, type, encoding, format, flags);
        }
    }

    @Override
    public void handleColumns(String name, String type, String schema, int[] positions, String[] columns, String[] types, String[] values)
    {
        if (listener != null)
        {
            listener.handleColumns(name, type, schema, positions, columns, types, values);
        }
    }

    @Override
    public void handlePair(String name, String value)
    {
        if (listener != null)
        {
            listener.handlePair(name, value);
        }
    }

    @Override
    public void handleCount(String name, String value, int count)
    {
        if (listener != null)
        {
            listener.handleCount(name, value, count);
        }
    }

    @Override
    public void handleBlock(String name, String type, int count, long size, byte[] data)
    {
        if (listener != null)
        {
            listener.handleBlock(name, type, count, size, data);
        }
    }

    @Override
    public void handleStructure(String name, String type, int count, String owner, String format, String[] columns, String[] types, boolean[] flags)
    {
        if (listener != null)
        {
            listener.handleStructure(name, type, count, owner, format, columns, types, flags);
        }
    }

}
