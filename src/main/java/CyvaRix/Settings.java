package CyvaRix;

/**
 * AMQP described value with descriptor 21 and type 192 whose members read and write positional
 * elements; the constructor sets element 5 to true.
 */
class Settings extends AmqpValue {
    /**
     * Elements 1 and 2 read as longs defaulting to 0, and element 3 as a boolean defaulting to
     * false.
     */
    public long getStartTime() { return toLong(getElement(1), 0L); }
    public long getEndTime() { return toLong(getElement(2), 0L); }
    public boolean isEnabled() { return toBoolean(getElement(3), false); }
    /**
     * Each call builds a new DispositionMessage loaded from element 4.
     */
    public DispositionMessage getOptions() { 
        final DispositionMessage result = new DispositionMessage();
        result.load(getElement(4));
        return result;
    }

    /**
     * True when element 2 exists, whatever its value.
     */
    public boolean isFlagged() { return hasElement(2); }

    /**
     * Setters write their values at elements 0, 1, 3, 4 and 5.
     */
    public void setActive(boolean value) { setElement(createBoolean(value), 0); }
    public void setInterval(long value) { setElement(createUInt(value), 1); }
    public void setVisible(boolean value) { setElement(createBoolean(value), 3); }
    public void setOptionsValue(DispositionMessage value) { setElement(value, 4); }
    public void setLocked(boolean value) { setElement(createBoolean(value), 5); }

    public Settings() {
        setDescriptor(createULong(21L));
        setType(192);
        setLocked(true);
    }
}
