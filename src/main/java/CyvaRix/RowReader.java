package CyvaRix;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

// Reads the rows of a table argument of a procedure call: the name of a temporary table (NAME#TEMP), or
// the rows written as JSON ([{"FIELD": "value", ...}, ...], or an object holding them under the table's
// name) or as XML (<TABLE><row><FIELD>value</FIELD>...</row>...</TABLE>, or the row elements alone).
// Each row becomes an item of column name -> value.
public class RowReader {
    private RowReader() {
    }

    // rowName: when given, only rows (elements or members) of that name are read. trim: values are
    // trimmed. skipEmpty: empty values are left out, so that the field keeps its initial value.
    public static RfcIterator[] readRows(SapDestination dest, String text, String tableName, String rowName,
                                         boolean trim, boolean skipEmpty) throws ConversionException {
        String source = text == null ? "" : text.trim();
        List<RfcIterator> rows = new ArrayList<>();
        if (source.toUpperCase().endsWith("#TEMP")) {
            List<RfcIterator> temp = dest == null ? null : dest.getTable(source);
            if (temp == null) {
                throw new ConversionException("rsb:table", "The temporary table [" + source + "] does not exist.");
            }
            for (RfcIterator row : temp) {
                RfcIterator copy = newRow();
                for (String name : row.getNames()) {
                    put(copy, name, row.getValue(name), trim, skipEmpty);
                }
                rows.add(copy);
            }
        } else if (source.startsWith("[") || source.startsWith("{")) {
            readJson(JsonDocument.parse(source), tableName, rowName, trim, skipEmpty, rows);
        } else if (source.startsWith("<")) {
            readXml(source, tableName, rowName, trim, skipEmpty, rows);
        } else {
            throw new ConversionException("rsb:table", "The value of [" + tableName
                    + "] is not a table: give a temporary table name (NAME#TEMP), JSON or XML.");
        }
        return rows.toArray(new RfcIterator[0]);
    }

    private static void readJson(Object node, String tableName, String rowName, boolean trim, boolean skipEmpty,
                                 List<RfcIterator> rows) throws ConversionException {
        // an object holding the table under its name
        if (node instanceof Map && tableName != null) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                if (tableName.equalsIgnoreCase((String) e.getKey()) && !(e.getValue() instanceof String)) {
                    node = e.getValue();
                    break;
                }
            }
        }
        List<?> items = node instanceof List ? (List<?>) node : List.of(node);
        for (Object item : items) {
            if (item instanceof Map && !StringUtil.isEmpty(rowName)) {
                Object inner = member((Map<?, ?>) item, rowName);
                if (inner == null) {
                    continue;
                }
                item = inner;
            }
            if (!(item instanceof Map)) {
                throw new ConversionException("rsb:table", "A row of [" + tableName + "] is not a JSON object.");
            }
            RfcIterator row = newRow();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) item).entrySet()) {
                Object value = e.getValue();
                if (value instanceof Map || value instanceof List) {
                    throw new ConversionException("rsb:table", "The field [" + e.getKey() + "] of a row of ["
                            + tableName + "] is not a single value.");
                }
                put(row, (String) e.getKey(), (String) value, trim, skipEmpty);
            }
            rows.add(row);
        }
    }

    private static Object member(Map<?, ?> map, String name) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (name.equalsIgnoreCase((String) e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void readXml(String source, String tableName, String rowName, boolean trim, boolean skipEmpty,
                                List<RfcIterator> rows) throws ConversionException {
        // the rows alone are no document: they are read inside a wrapper element
        String body = source.startsWith("<?") ? source.substring(source.indexOf("?>") + 2) : source;
        Element wrapper;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            wrapper = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader("<rows>" + body + "</rows>"))).getDocumentElement();
        } catch (Exception e) {
            throw new ConversionException("The XML rows of [" + tableName + "] can't be read: " + e.getMessage(), e);
        }
        List<Element> top = children(wrapper);
        Element table = wrapper;
        // one element holding rows, or named as the table and empty, is the table; else the elements are rows
        if (top.size() == 1 && (isTable(top.get(0))
                || (children(top.get(0)).isEmpty() && top.get(0).getTagName().equalsIgnoreCase(tableName)))) {
            table = top.get(0);
        }
        for (Element r : children(table)) {
            if (!StringUtil.isEmpty(rowName) && !r.getTagName().equalsIgnoreCase(rowName)) {
                continue;
            }
            RfcIterator row = newRow();
            for (Element field : children(r)) {
                put(row, field.getTagName(), field.getTextContent(), trim, skipEmpty);
            }
            rows.add(row);
        }
    }

    // A table element holds rows, that is elements with elements of their own.
    private static boolean isTable(Element e) {
        List<Element> rows = children(e);
        return !rows.isEmpty() && !children(rows.get(0)).isEmpty();
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static RfcIterator newRow() {
        ItemWrapper row = new ItemWrapper(new ItemData());
        row.setWritable(true);
        return row;
    }

    private static void put(RfcIterator row, String name, String value, boolean trim, boolean skipEmpty)
            throws ConversionException {
        if (value != null && trim) {
            value = value.trim();
        }
        if (skipEmpty && StringUtil.isEmpty(value)) {
            return;
        }
        row.set(name, value == null ? "" : value);
    }
}
