package CyvaRix;

// A parameter value of a statement or call: its name (may be empty: then it is given by position), its value
// and the procedure parameter it binds to.
public class ParamValue {
    private final String name;
    private final Object value;
    private ParamInfo bindAttributes;

    public ParamValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public ParamInfo getBindAttributes() {
        return bindAttributes;
    }

    public void setBindAttributes(ParamInfo bindAttributes) {
        this.bindAttributes = bindAttributes;
    }
}
