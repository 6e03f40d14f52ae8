package CyvaRix;

abstract class SensitiveKeysBase {
	public final static String[] KEYS = new String[] {"password","oauthverifier","SecurityToken"};
	protected QueryTable table;

	public void setTable(QueryTable table) {
		this.table = table;
	}
}
