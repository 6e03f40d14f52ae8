/*
 * Holds two strings that readFrom fills in order from one ProtoReader section.
 */
package CyvaRix;

class StringPair {
	public String first = "";
	public String second = "";

	public void readFrom(ProtoReader reader) {
		reader.enter(0x30);
		this.first = reader.readString();
		this.second = reader.readString();
		reader.leave();
	}
}
