package CyvaRix;

class DateValueRecord extends FieldRecord
{
    public long getValue() {
        return toLong(getField(0), 0L);
    }

    public DateValue getDate()
    {
        return DateValue.from(getField(2));
    }

    public void setValue(long value) {
        setField(fromLong(value), 0);
    }

    public void setFlag(boolean enabled)
    {
        setField(fromBoolean(enabled), 1);
    }

    public DateValueRecord() {
        setTag(tagOf(22L));

        setFlags(192);
    }
}
