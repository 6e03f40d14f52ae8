/*
 * A record of three fields: field 0 holds a long value, field 1 a boolean flag and field 2 a date.
 * The constructor fixes the record's type number and tag class.
 */
package CyvaRix;

class DateValueRecord extends RecordBase
{
    public long getValue() {
        // 0L is passed to readLong as the fallback value.
        return readLong(getField(0), 0L);
    }

    public DateValue getDate()
    {
        return DateValue.from(getField(2));
    }

    public void setValue(long value) {
        storeAt(encodeLong(value), 0);
    }

    public void setFlag(boolean enabled)
    {
        storeAt(encodeBool(enabled), 1);
    }

    public DateValueRecord() {
        // The type is set before the tag class; these are the only two settings the constructor
        // makes.
        setType(encodeNumber(22L));

        setTagClass(192);
    }
}
