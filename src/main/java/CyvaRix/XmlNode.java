package CyvaRix;

// The base of XmlPipe: an optional owner and the log lines written for it.
public class XmlNode {
	private Object owner = null;

	private final StringBuilder log = new StringBuilder();

	public void initialize() {
		log.setLength(0);
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	public void clear() {
		log.setLength(0);
	}

	public void writeLine(String line) {
		log.append(line).append('\n');
	}

	public String getLog() {
		return log.toString();
	}

	public String formatMessage(String pattern, int value) {
		return pattern.replace("{0}", String.valueOf(value));
	}
}
