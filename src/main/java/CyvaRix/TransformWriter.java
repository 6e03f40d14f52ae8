package CyvaRix;

// Writes a value for XML as a transform type says: text (escaped content), attribute (escaped for a quoted
// attribute), cdata (a CDATA section) or raw (as it is). Line ends may be normalised to \n, the value trimmed
// ("true" or "trim") unless whitespace is preserved, and a format with {0} wraps the result.
public class TransformWriter {
	private String type = "text";

	private String format = "";

	private boolean preserveWhitespace;

	private boolean normalizeLineEndings;

	private boolean trim;

	private final StringBuilder output = new StringBuilder();

	public void configure(String type, String format, boolean preserveWhitespace, boolean normalizeLineEndings, String trim) {
		this.type = type;
		this.format = format == null ? "" : format;
		this.preserveWhitespace = preserveWhitespace;
		this.normalizeLineEndings = normalizeLineEndings;
		this.trim = trim != null && (trim.equalsIgnoreCase("true") || trim.equalsIgnoreCase("trim"));
		output.setLength(0);
	}

	private String prepare(String value) {
		if (normalizeLineEndings) {
			value = value.replace("\r\n", "\n").replace('\r', '\n');
		}
		return trim && !preserveWhitespace ? value.trim() : value;
	}

	public void addText(String value) {
		value = prepare(value);
		switch (type) {
		case "cdata":
			output.append("<![CDATA[").append(value.replace("]]>", "]]]]><![CDATA[>")).append("]]>");
			break;
		case "raw":
			output.append(value);
			break;
		default:
			value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			output.append(type.equals("attribute") ? value.replace("\"", "&quot;").replace("'", "&apos;").replace("\n", "&#10;") : value);
		}
	}

	// Markup: kept as it is in text and raw; written as the type says otherwise.
	public void addRaw(String value, boolean keepMarkup) {
		if (keepMarkup && (type.equals("text") || type.equals("raw"))) {
			output.append(prepare(value));
		} else {
			addText(value);
		}
	}

	public String getOutput() {
		return format.contains("{0}") ? format.replace("{0}", output) : format + output;
	}
}
