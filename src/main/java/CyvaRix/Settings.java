package CyvaRix;

class Settings extends OptionsBase {
    public long getStartTime() { return toLong(getField(1), (long)(0)); }
    public long getEndTime() { return toLong(getField(2), (long)(0)); }
    public boolean isEnabled() { return toBoolean(getField(3), false); }
    public DispositionMessage getOptions() { 
        final DispositionMessage result = new DispositionMessage();
        result.load(getField(4));
        return result;
    }

    public boolean isFlagged() { return hasField(2); }

    public void setActive(boolean value) { setField(fromBoolean(value), 0); }
    public void setInterval(long value) { setField(fromLong(value), 1); }
    public void setVisible(boolean value) { setField(fromBoolean(value), 3); }
    public void setOptionsValue(DispositionMessage value) { setField(value, 4); }
    public void setLocked(boolean value) { setField(fromBoolean(value), 5); }

    public Settings() {
        setTag(createTag((long)(21)));
        setTagClass((int)(192));
        setLocked(true);
    }
}
