package CyvaRix;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

// The base of the components' cores. A core keeps its settings by name: the wrapper's setters store them
// (set), config("Name") reads one back as text and config("Name=value") changes it, parsed by the type of
// its current value. Names no setting holds go to CryptoConfiguration, which refuses unknown ones (202).
public class ComponentCore extends CryptoConfiguration {
	public boolean initializing = false;

	public boolean configuring = false;

	public boolean strictMode = false;

	public boolean suppressEvents = false;

	protected final Object events;

	protected ColumnDefinition certificate = null;

	private final Map<String, Object> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public ComponentCore(Object events, Object owner) {
		super(owner);
		this.events = events;
	}

	// The certificate the wrapper hands over (its setCertificate-shaped calls).
	public void setCertificate(ColumnDefinition certificate) {
		this.certificate = certificate;
	}

	protected void set(String name, Object value) {
		settings.put(name, value);
	}

	protected Object get(String name) {
		return settings.get(name);
	}

	protected String getString(String name) {
		Object value = settings.get(name);
		return value == null ? "" : asText(value);
	}

	protected int getInt(String name) {
		Object value = settings.get(name);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	protected boolean getBoolean(String name) {
		return Boolean.TRUE.equals(settings.get(name));
	}

	protected byte[] getBytes(String name) {
		Object value = settings.get(name);
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return value == null ? emptyBytes : asText(value).getBytes(StandardCharsets.UTF_8);
	}

	private static String asText(Object value) {
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
	}

	@Override
	protected String applyConfigProperty(ConfigLine line) throws ServiceException {
		String name = line.getName();
		if (!settings.containsKey(name)) {
			return super.applyConfigProperty(line);
		}
		Object current = settings.get(name);
		if (line.isFlag()) {
			return current == null ? "" : asText(current);
		}
		if (current instanceof Boolean) {
			set(name, line.asBoolean());
		} else if (current instanceof Integer) {
			set(name, line.asInt());
		} else if (current instanceof Long) {
			set(name, line.asLong());
		} else if (current instanceof byte[]) {
			set(name, line.getRawValue().getBytes(StandardCharsets.UTF_8));
		} else {
			set(name, line.getRawValue());
		}
		return "";
	}
}
