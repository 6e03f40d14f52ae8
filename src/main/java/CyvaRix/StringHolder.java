package CyvaRix;

// A text passed by reference: set by the callee, read by the caller.
public class StringHolder {
	private String value = "";

	public void set(String value) {
		this.value = value == null ? "" : value;
	}

	public String get() {
		return value;
	}

	public void clear() {
		value = "";
	}

	public int length() {
		return value.length();
	}
}
