/*
 * Pairs two strings and exposes the second as its value and its text form; the first is reachable
 * only through getFirst.
 */
package CyvaRix;

class NameValuePair extends ValueRef<String> {
	private String first;
	private String second;

	public NameValuePair(String first, String second) {
		super();

		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	@Override
	public String getValue() {
		return second;
	}

	@Override
	public String toString() {
		return second;
	}

}
