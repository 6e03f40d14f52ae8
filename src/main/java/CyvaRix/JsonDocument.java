package CyvaRix;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// A JSON document read by paths: "/json" is the top value, "/json/NAME" a member of an object and
// "/json/NAME/[i]" the i-th element (from 1) of an array. select() picks the node that count() and getText()
// read. Member names match exactly, else ignoring case, as item names do.
public class JsonDocument {
    // A string value as written in the document and as decoded.
    private static final class Text {
        final String raw;
        final String value;

        Text(String raw, String value) {
            this.raw = raw;
            this.value = value;
        }
    }

    private Object root;
    private Object selected;
    private boolean decodeStrings;
    private String path = "/json";
    // The writer side: put(name, value, type) adds a member, type 2 as a JSON string, the others as JSON text.
    private final StringBuilder json = new StringBuilder();
    private boolean firstMember;

    public JsonDocument() {
    }

    public JsonDocument(Object events, Object owner) {
    }

    public void beginObject() {
        json.append('{');
        firstMember = true;
    }

    public void put(String name, String value, int type) {
        json.append(firstMember ? "" : ",");
        quote(name);
        json.append(':');
        if (type == 2) {
            quote(value);
        } else {
            json.append(value);
        }
        firstMember = false;
    }

    private void quote(String text) {
        json.append('"');
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        json.append('"');
    }

    public void endObject() {
        json.append('}');
    }

    public String getJson() {
        return json.toString();
    }

    public String getPath() {
        return path;
    }

    // Selects a path, absolute or relative to the current one ("../[2]"); a path that doesn't exist
    // selects nothing.
    public void setPath(String path) {
        if (!hasPath(path)) {
            this.path = resolve(path);
            selected = null;
        }
    }

    // Selects the path when it exists.
    public boolean hasPath(String path) {
        String target = resolve(path);
        try {
            select(target);
        } catch (ConversionException e) {
            return false;
        }
        this.path = target;
        return true;
    }

    private String resolve(String relative) {
        java.util.Deque<String> steps = new java.util.ArrayDeque<>();
        for (String step : ((relative.startsWith("/") ? "" : path + "/") + relative).split("/")) {
            if (step.equals("..")) {
                steps.pollLast();
            } else if (!step.isEmpty() && !step.equals(".")) {
                steps.addLast(step);
            }
        }
        return "/" + String.join("/", steps);
    }

    // The selected value; a string with its escapes decoded.
    public String getValue() {
        return selected instanceof Text ? ((Text) selected).value : getText();
    }

    // "StringProcessingOptions=1": getText decodes the escapes of strings (\n, \u00e9 ...); 0 (the default)
    // returns them as written.
    public void setOption(String option) throws ConversionException {
        int eq = option == null ? -1 : option.indexOf('=');
        if (eq < 0) {
            throw new ConversionException("json", "The option [" + option + "] is not Name=value.");
        }
        String name = option.substring(0, eq).trim();
        String value = option.substring(eq + 1).trim();
        if (name.equalsIgnoreCase("StringProcessingOptions")) {
            decodeStrings = (StringUtil.toInt(value, 0) & 1) != 0;
        } else {
            throw new ConversionException("json", "The option [" + name + "] is not known.");
        }
    }

    public void load(String json) throws ConversionException {
        Parser p = new Parser(json == null ? "" : json);
        p.skipBlanks();
        root = p.value();
        p.skipBlanks();
        if (p.pos < p.text.length()) {
            throw p.error("the end of the document");
        }
        selected = root;
    }

    public void select(String path) throws ConversionException {
        if (root == null) {
            throw new ConversionException("json", "No document is loaded.");
        }
        String[] steps = StringUtil.splitDelimited(path, true, "/", true);
        if (steps.length == 0 || !steps[0].equalsIgnoreCase("json")) {
            throw new ConversionException("json", "The path [" + path + "] does not start with /json.");
        }
        Object node = root;
        for (int i = 1; i < steps.length; i++) {
            node = step(node, steps[i]);
            if (node == null) {
                throw new ConversionException("json", "The path [" + path + "] does not exist.");
            }
        }
        selected = node;
    }

    private static Object step(Object node, String step) {
        if (step.startsWith("[") && step.endsWith("]")) {
            int index = StringUtil.toInt(step.substring(1, step.length() - 1), 0);
            if (node instanceof List) {
                List<?> list = (List<?>) node;
                return index >= 1 && index <= list.size() ? list.get(index - 1) : null;
            }
            if (node instanceof Map) {
                List<?> values = new ArrayList<>(((Map<?, ?>) node).values());
                return index >= 1 && index <= values.size() ? values.get(index - 1) : null;
            }
            return null;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        Map<?, ?> members = (Map<?, ?>) node;
        if (members.containsKey(step)) {
            return members.get(step);
        }
        for (Map.Entry<?, ?> e : members.entrySet()) {
            if (((String) e.getKey()).equalsIgnoreCase(step)) {
                return e.getValue();
            }
        }
        return null;
    }

    // The elements of the selected array or the members of the selected object; 0 for a single value.
    public int count() {
        if (selected instanceof List) {
            return ((List<?>) selected).size();
        }
        return selected instanceof Map ? ((Map<?, ?>) selected).size() : 0;
    }

    // The selected value as text: a string's text, a number or true/false as written, "" for null, and an
    // object or array as JSON.
    public String getText() {
        StringBuilder sb = new StringBuilder();
        if (selected instanceof Text) {
            Text t = (Text) selected;
            return decodeStrings ? t.value : t.raw;
        }
        write(selected, sb);
        return selected == null ? "" : sb.toString();
    }

    // The document's values as Java values: Map (members in order), List, String, and for numbers, true,
    // false the text as written; null for null.
    public static Object parse(String json) throws ConversionException {
        JsonDocument doc = new JsonDocument();
        doc.load(json);
        return plain(doc.root);
    }

    private static Object plain(Object node) {
        if (node instanceof Text) {
            return ((Text) node).value;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) node) {
                list.add(plain(o));
            }
            return list;
        }
        if (node instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) node).forEach((k, v) -> map.put((String) k, plain(v)));
            return map;
        }
        return node;
    }

    private static void write(Object node, StringBuilder sb) {
        if (node == null) {
            sb.append("null");
        } else if (node instanceof Text) {
            sb.append('"').append(((Text) node).raw).append('"');
        } else if (node instanceof List) {
            sb.append('[');
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                sb.append(i > 0 ? "," : "");
                write(list.get(i), sb);
            }
            sb.append(']');
        } else if (node instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                sb.append(first ? "" : ",").append('"').append(e.getKey()).append("\":");
                write(e.getValue(), sb);
                first = false;
            }
            sb.append('}');
        } else {
            sb.append(node);
        }
    }

    private static final class Parser {
        final String text;
        int pos;

        Parser(String text) {
            this.text = text;
        }

        ConversionException error(String expected) {
            return new ConversionException("json", "Invalid JSON at position " + pos + ": expected " + expected + ".");
        }

        void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        Object value() throws ConversionException {
            if (pos >= text.length()) {
                throw error("a value");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                return object();
            }
            if (c == '[') {
                return array();
            }
            if (c == '"') {
                return string();
            }
            int start = pos;
            while (pos < text.length() && "{}[],: \t\r\n\"".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            String word = text.substring(start, pos);
            if (word.equals("null")) {
                return null;
            }
            if (word.equals("true") || word.equals("false") || word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
                return word;
            }
            pos = start;
            throw error("a value");
        }

        Map<String, Object> object() throws ConversionException {
            Map<String, Object> members = new LinkedHashMap<>();
            pos++;
            skipBlanks();
            if (pos < text.length() && text.charAt(pos) == '}') {
                pos++;
                return members;
            }
            while (true) {
                skipBlanks();
                if (pos >= text.length() || text.charAt(pos) != '"') {
                    throw error("a member name");
                }
                String name = string().value;
                skipBlanks();
                expect(':');
                skipBlanks();
                members.put(name, value());
                skipBlanks();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect('}');
                return members;
            }
        }

        List<Object> array() throws ConversionException {
            List<Object> list = new ArrayList<>();
            pos++;
            skipBlanks();
            if (pos < text.length() && text.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipBlanks();
                list.add(value());
                skipBlanks();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect(']');
                return list;
            }
        }

        Text string() throws ConversionException {
            int start = ++pos;
            StringBuilder value = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return new Text(text.substring(start, pos - 1), value.toString());
                }
                if (c != '\\') {
                    value.append(c);
                    continue;
                }
                if (pos >= text.length()) {
                    break;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': value.append('\n'); break;
                    case 't': value.append('\t'); break;
                    case 'r': value.append('\r'); break;
                    case 'b': value.append('\b'); break;
                    case 'f': value.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("four hex digits");
                        }
                        try {
                            value.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        } catch (NumberFormatException ex) {
                            throw error("four hex digits");
                        }
                        pos += 4;
                        break;
                    default: value.append(e);
                }
            }
            throw error("the end of a string");
        }

        void expect(char c) throws ConversionException {
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw error("'" + c + "'");
            }
            pos++;
        }
    }
}
