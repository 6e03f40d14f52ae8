/*
 * Holds a public string map that close() releases by nulling the reference.
 */
package CyvaRix;

import java.util.Hashtable;

class PropertyStore implements StreamConnectable {
    public Hashtable<String, String> values = null;

    @Override
    public void close() throws Exception {
        this.values = null;
    }
}
