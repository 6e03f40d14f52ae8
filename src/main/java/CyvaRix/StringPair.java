package CyvaRix;

class StringPair {
	public String first = "";
	public String second = "";

	public void readFrom(ProtoReader reader) {
		reader.beginStruct();
		this.first = reader.readString();
		this.second = reader.readString();
		reader.endStruct();
	}
}
