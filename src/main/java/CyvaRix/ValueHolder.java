package CyvaRix;

import java.math.BigDecimal;

// The value of a parameter or cell on its way to and from JCo, kept as text bytes.
public class ValueHolder {
    private byte[] data = new byte[0];

    public void reset() {
        data = new byte[0];
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value == null ? new byte[0] : value;
    }

    public void setData(String value) {
        setData(Decoder.toBytes(value == null ? "" : value));
    }

    public String getString() {
        return Decoder.decode(data);
    }

    public void setString(String value) {
        setData(value);
    }

    public int getInt() {
        return ConfigBase.parseInt(getString().trim());
    }

    public void setInt(int value) {
        setData(Integer.toString(value));
    }

    public void setLong(long value) {
        setData(Long.toString(value));
    }

    public void setBigDecimal(BigDecimal value) {
        setData(value == null ? "" : value.toPlainString());
    }
}
