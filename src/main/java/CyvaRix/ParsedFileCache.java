/*
 * Caches parsed column lists per file path and compares paths with Strings.samePath. Every access
 * holds the lock of the entries vector. lookup returns a cached list only while the file's
 * last-modified time matches the one recorded by store.
 */
package CyvaRix;

import java.io.File;
import java.util.Vector;

class ParsedFileCache {
    private Vector<CacheEntry> entries = new Vector<>();

    /**
     * The recorded time stays 0 when the file does not exist, and lookup then returns that entry
     * whatever the file's later state; storing the same path again overwrites its entry.
     */
    public void store(String filePath, Vector<ColumnInfo> columns) {
        synchronized(entries) {
            long modified = 0;
            if (new File(filePath).exists()) {
                modified = new File(filePath).lastModified();
            }
            CacheEntry entry = findEntry(filePath);
            if (entry == null) {
                entry = new CacheEntry();
                entries.add(entry);
            }
            entry.path = filePath;
            entry.lastModified = modified;
            entry.columns = columns;
        }
    }

    public Vector<ColumnInfo> lookup(String filePath) {
        synchronized(entries) {
            CacheEntry entry = findEntry(filePath);
            if (entry != null) {
                if (entry.lastModified == 0 || entry.lastModified == new File(filePath).lastModified()) {
                    return entry.columns;
                }
            }
            return null;
        }
    }

    private CacheEntry findEntry(String filePath) {
        for (int i = 0; i < entries.size(); i++) {
            if (Strings.samePath(entries.get(i).path, filePath)) {
                return entries.get(i);
            }
        }
        return null;
    }
}
