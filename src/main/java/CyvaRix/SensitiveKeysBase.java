/*
 * Base class with a fixed list of key names and a settable table reference.
 */
package CyvaRix;

abstract class SensitiveKeysBase {
	public final static String[] KEYS = new String[] {"password","oauthverifier","SecurityToken"};
	protected TableRef table;

	public void setTable(TableRef table) {
		this.table = table;
	}
}
