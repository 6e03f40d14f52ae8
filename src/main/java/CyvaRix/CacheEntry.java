package CyvaRix;

import java.util.Vector;

// A file's parsed columns in ParsedFileCache, with the file's modification time when parsed.
class CacheEntry {
    String path;
    long lastModified;
    Vector<ColumnInfo> columns;
}
