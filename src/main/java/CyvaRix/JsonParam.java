package CyvaRix;

// A member of a JSON object to write: name, value and JsonDocument.put's type (2 string, else JSON text).
class JsonParam {
    private String name = "";
    private String value = "";
    private int type = 2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
