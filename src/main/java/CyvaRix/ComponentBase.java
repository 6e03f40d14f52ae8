package CyvaRix;

// A component core with a text buffer and a value transform (TransformSettings). Its config goes through
// getOption; the transform's options ("type,format,trim") and last result are kept here.
public class ComponentBase extends ComponentCore {
	private static final String[] TRANSFORMS = {"text", "attribute", "cdata", "raw"};

	protected final StringHolder transformOptions = new StringHolder();

	protected final StringHolder transformResult = new StringHolder();

	private final StringBuilder buffer = new StringBuilder();

	protected TransformCallbacks optionHandler = null;

	public ComponentBase(Object events, Object owner) {
		super(events, owner);
	}

	public void reset() {
		buffer.setLength(0);
		transformOptions.clear();
		transformResult.clear();
	}

	public void setOptionHandler(TransformCallbacks handler) {
		optionHandler = handler;
	}

	@Override
	protected final String applyConfigProperty(ConfigLine line) throws ServiceException {
		return getOption(line);
	}

	protected String getOption(ConfigLine opt) throws ServiceException {
		return super.applyConfigProperty(opt);
	}

	public void appendToBuffer(String text) {
		buffer.append(text);
	}

	public void writeToBuffer(String text) {
		buffer.setLength(0);
		buffer.append(text);
	}

	public String getBufferText() {
		return buffer.toString();
	}

	public int textLength(String text) {
		return text == null ? 0 : text.length();
	}

	public int indexOf(String text, String part, int from) {
		return text == null ? -1 : text.indexOf(part, from);
	}

	// The trimmed, non-empty pieces of the text between the separators.
	public void split(String text, String separator, TokenList tokens) {
		tokens.clear();
		for (String piece : text.split(java.util.regex.Pattern.quote(separator), -1)) {
			if (!piece.trim().isEmpty()) {
				tokens.add(piece.trim());
			}
		}
	}

	// The transform types: text, attribute, cdata, raw (any case).
	public void resolveTransformName(String name, StringHolder resolved) {
		for (String transform : TRANSFORMS) {
			if (transform.equalsIgnoreCase(name.trim())) {
				resolved.set(transform);
				return;
			}
		}
		throw new ServiceException(602, "Unknown transform type: " + name);
	}
}
