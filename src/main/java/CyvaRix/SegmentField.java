package CyvaRix;

// A field of an IDoc segment: its name, description, width and start in the segment data,
// DDIC data type (pattern) and value.
public class SegmentField {
    private String name = "";
    private String caption = "";
    private int width;
    private int start;
    private String pattern = "";
    private String value = "";

    public SegmentField() {
    }

    public SegmentField(String name, String caption, int width, int start, String pattern, String value) {
        this.name = name;
        this.caption = caption;
        this.width = width;
        this.start = start;
        this.pattern = pattern;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }
}
