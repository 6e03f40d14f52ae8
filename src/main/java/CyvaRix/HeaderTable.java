package CyvaRix;

import java.util.LinkedList;

// The HPACK index space (RFC 7541 2.3): the 61 static entries, then the dynamic table, newest first,
// holding at most maxSize octets (entry sizes as HeaderField.size).
class HeaderTable {
    private static final String[] STATIC = (":authority=|:method=GET|:method=POST|:path=/|:path=/index.html|:scheme=http|"
            + ":scheme=https|:status=200|:status=204|:status=206|:status=304|:status=400|:status=404|:status=500|"
            + "accept-charset=|accept-encoding=gzip, deflate|accept-language=|accept-ranges=|accept=|"
            + "access-control-allow-origin=|age=|allow=|authorization=|cache-control=|content-disposition=|"
            + "content-encoding=|content-language=|content-length=|content-location=|content-range=|content-type=|"
            + "cookie=|date=|etag=|expect=|expires=|from=|host=|if-match=|if-modified-since=|if-none-match=|"
            + "if-range=|if-unmodified-since=|last-modified=|link=|location=|max-forwards=|proxy-authenticate=|"
            + "proxy-authorization=|range=|referer=|refresh=|retry-after=|server=|set-cookie=|"
            + "strict-transport-security=|transfer-encoding=|user-agent=|vary=|via=|www-authenticate=").split("\\|");
    private final LinkedList<HeaderField> dynamic = new LinkedList<>();
    private int maxSize = 4096;
    private int size;

    public HeaderField get(int index) {
        if (index >= 1 && index <= STATIC.length) {
            String e = STATIC[index - 1];
            int eq = e.indexOf('=');
            return new HeaderField(e.substring(0, eq), e.substring(eq + 1));
        }
        if (index > STATIC.length && index - STATIC.length <= dynamic.size()) {
            return dynamic.get(index - STATIC.length - 1);
        }
        throw new ServiceException(1, "COMPRESSION_ERROR: header table index " + index + " is out of range.");
    }

    // The index of the entry with this name and value, or -1.
    public int indexOf(HeaderField field) {
        return find(field.getName(), field.getValue());
    }

    // The index of an entry with this name, or -1.
    public int indexOfName(String name) {
        return find(name, null);
    }

    private int find(String name, String value) {
        for (int i = 1; i <= STATIC.length + dynamic.size(); i++) {
            HeaderField f = get(i);
            if (f.getName().equals(name) && (value == null || f.getValue().equals(value))) {
                return i;
            }
        }
        return -1;
    }

    public void add(String name, String value) {
        HeaderField f = new HeaderField(name, value);
        dynamic.addFirst(f);
        size += f.size();
        evict();
    }

    public void resize(int maxSize) {
        this.maxSize = maxSize;
        evict();
    }

    private void evict() {
        while (size > maxSize && !dynamic.isEmpty()) {
            size -= dynamic.removeLast().size();
        }
    }
}
