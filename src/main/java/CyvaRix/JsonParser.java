package CyvaRix;

import java.util.Vector;

// Reads values out of a JSON text by SQL JSON paths: $ is the document, .name a member, [n] the n-th
// element of an array (from 0).
public class JsonParser {
    private final JsonDocument document;

    private JsonParser(JsonDocument document) throws ConversionException {
        this.document = document;
        document.setOption("StringProcessingOptions=1");
    }

    public static JsonParser fromDocument(JsonDocument document) throws ConversionException {
        return parse(document.getText());
    }

    public static JsonParser parse(String json) throws ConversionException {
        JsonDocument document = new JsonDocument();
        document.load(json);
        return new JsonParser(document);
    }

    // The value at the path: a string's text, a number as written, an object or array as JSON.
    public String extract(String path) throws ConversionException {
        document.select(toDocumentPath(path));
        return document.getText();
    }

    // The values at path args[1] of the JSON text args[0]: each element of an array, else the one value.
    public static Vector<String> collectValues(Object[] args) throws ConversionException {
        JsonParser parser = parse(ValueConverter.asString(args[0], ""));
        String path = toDocumentPath(ValueConverter.asString(args[1], "$"));
        Vector<String> values = new Vector<>();
        parser.document.select(path);
        int count = parser.document.count();
        if (count == 0) {
            values.add(parser.document.getText());
        }
        for (int i = 1; i <= count; i++) {
            parser.document.select(path + "/[" + i + "]");
            values.add(parser.document.getText());
        }
        return values;
    }

    // $.a.b[0] as JsonDocument's /json/a/b/[1].
    private static String toDocumentPath(String path) throws ConversionException {
        String p = path.trim();
        if (!p.startsWith("$")) {
            throw new ConversionException("json", "The path [" + path + "] does not start with $.");
        }
        StringBuilder sb = new StringBuilder("/json");
        int i = 1;
        while (i < p.length()) {
            char c = p.charAt(i);
            int end;
            if (c == '.') {
                end = i + 1;
                while (end < p.length() && p.charAt(end) != '.' && p.charAt(end) != '[') {
                    end++;
                }
                sb.append('/').append(p, i + 1, end);
            } else if (c == '[' && (end = p.indexOf(']', i)) > i) {
                sb.append("/[").append(StringUtil.toInt(p.substring(i + 1, end).trim(), -1) + 1).append(']');
                end++;
            } else {
                throw new ConversionException("json", "The path [" + path + "] is not valid at position " + i + ".");
            }
            i = end;
        }
        return sb.toString();
    }
}
