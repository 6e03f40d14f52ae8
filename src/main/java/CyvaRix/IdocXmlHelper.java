package CyvaRix;

// Helpers for IDocs in XML, over XPathNavigator paths of the form /[1]/[2].
public class IdocXmlHelper {
    // Puts the path of the first element named tag at or below path into result (empty if none).
    public static void findTag(XPathNavigator xml, String tag, String path, HexBuffer result) {
        result.clear();
        find(xml, tag, path.equals("/") ? "/[1]" : path, result);
    }

    private static boolean find(XPathNavigator xml, String tag, String path, HexBuffer result) {
        xml.setPath(path);
        if (xml.getNodeName().equals(tag)) {
            result.set(path);
            return true;
        }
        int count = xml.getChildCount();
        for (int i = 1; i <= count; i++) {
            if (find(xml, tag, path + "/[" + i + "]", result)) {
                return true;
            }
        }
        return false;
    }

    // The XML text of the selected element; the selection stays.
    public static String contents(XPathNavigator xml) {
        String path = xml.getPath();
        String text = FixedWidthTable.toXmlString(xml);
        xml.setPath(path);
        return text;
    }
}
