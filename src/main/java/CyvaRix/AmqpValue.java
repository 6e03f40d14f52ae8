package CyvaRix;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

// An AMQP 1.0 value in its type system encoding: a constructor code (0x40 null ... 0xD1 map32), an optional
// descriptor, and a scalar or the elements of a list or map (a map's keys and values in turn). A value
// decoded from bytes keeps its constructor, so it encodes to the same bytes.
public class AmqpValue {
	private int type = 0x40;

	private AmqpValue descriptor = null;

	private Object value = null;

	private final List<AmqpValue> elements = new ArrayList<>();

	private boolean valid = true;

	public static AmqpValue createNull() {
		return new AmqpValue();
	}

	public static AmqpValue createBoolean(boolean b) {
		return scalar(b ? 0x41 : 0x42, b);
	}

	public static AmqpValue createULong(long v) {
		return scalar(v == 0 ? 0x44 : v >= 0 && v < 256 ? 0x53 : 0x80, v);
	}

	public static AmqpValue createUInt(long v) {
		return scalar(v == 0 ? 0x43 : v >= 0 && v < 256 ? 0x52 : 0x70, v);
	}

	public static AmqpValue createString(String s) {
		return scalar(0xA1, s);
	}

	public static AmqpValue createSymbol(String s) {
		return scalar(0xA3, s);
	}

	private static AmqpValue scalar(int type, Object value) {
		AmqpValue v = new AmqpValue();
		v.type = type;
		v.value = value;
		return v;
	}

	protected static long toLong(AmqpValue v, long defaultValue) {
		return v != null && v.value instanceof Number ? ((Number) v.value).longValue() : defaultValue;
	}

	protected static boolean toBoolean(AmqpValue v, boolean defaultValue) {
		return v != null && v.value instanceof Boolean ? (Boolean) v.value : defaultValue;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setDescriptor(AmqpValue descriptor) {
		this.descriptor = descriptor;
	}

	// The numeric descriptor, or -1 when the value has none.
	public long getDescriptor() {
		return toLong(descriptor, -1);
	}

	public void setElement(AmqpValue element, int index) {
		while (elements.size() <= index) {
			elements.add(createNull());
		}
		elements.set(index, element);
	}

	// The element at the index; a null value past the end.
	public AmqpValue getElement(int index) {
		return index < elements.size() ? elements.get(index) : createNull();
	}

	public boolean hasElement(int index) {
		return index < elements.size() && elements.get(index).type != 0x40;
	}

	public int getCount() {
		return elements.size();
	}

	public boolean getBoolean() {
		return toBoolean(this, false);
	}

	public String getString() {
		return value == null ? "" : value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value);
	}

	public boolean isValid() {
		return valid;
	}

	public void reset() {
		type = 0x40;
		descriptor = null;
		value = null;
		elements.clear();
		valid = true;
	}

	public void load(AmqpValue other) {
		reset();
		type = other.type;
		descriptor = other.descriptor;
		value = other.value;
		elements.addAll(other.elements);
		valid = other.valid;
	}

	public void load(byte[] data) {
		ByteBuffer in = ByteBuffer.wrap(data);
		load(decode(in));
		if (in.hasRemaining()) {
			throw new ServiceException(202, "Unexpected data after the AMQP value.");
		}
	}

	private static int width(int type) {
		switch (type >> 4) {
		case 4:
			return 0;
		case 5:
			return 1;
		case 6:
			return 2;
		case 7:
			return 4;
		case 8:
			return 8;
		case 9:
			return 16;
		default:
			return -1;
		}
	}

	private static boolean isCompound(int type) {
		return type == 0x45 || (type & 0xEE) == 0xC0;
	}

	private static AmqpValue decode(ByteBuffer in) {
		try {
			int type = in.get() & 0xFF;
			if (type == 0x00) {
				AmqpValue descriptor = decode(in);
				AmqpValue v = decode(in);
				v.descriptor = descriptor;
				return v;
			}
			AmqpValue v = scalar(type, null);
			int width = width(type);
			if (type == 0x41 || type == 0x42) {
				v.value = type == 0x41;
			} else if (type == 0x43 || type == 0x44) {
				v.value = 0L;
			} else if (width == 0) {
				// null, or the empty list 0x45
			} else if (width == 16) {
				byte[] b = new byte[16];
				in.get(b);
				v.value = b;
			} else if (width > 0) {
				long n = 0;
				for (int i = 0; i < width; i++) {
					n = (n << 8) | (in.get() & 0xFF);
				}
				boolean signed = type == 0x51 || type == 0x54 || type == 0x55 || type == 0x61 || type == 0x71 || type == 0x81;
				if (signed && width < 8) {
					n = (n << (64 - 8 * width)) >> (64 - 8 * width);
				}
				v.value = type == 0x56 ? (Object) (n != 0) : type == 0x72 ? (Object) (double) Float.intBitsToFloat((int) n)
						: type == 0x82 ? (Object) Double.longBitsToDouble(n) : (Object) n;
			} else if (type >= 0xA0 && type <= 0xB3 && (type & 0x0F) <= 3) {
				byte[] b = new byte[type < 0xB0 ? in.get() & 0xFF : in.getInt()];
				in.get(b);
				v.value = (type & 0x0F) == 0 ? b : new String(b, (type & 0x0F) == 1 ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII);
			} else if (isCompound(type)) {
				int size = type < 0xD0 ? in.get() & 0xFF : in.getInt();
				int end = in.position() + size;
				int count = type < 0xD0 ? in.get() & 0xFF : in.getInt();
				for (int i = 0; i < count; i++) {
					v.elements.add(decode(in));
				}
				if (in.position() != end) {
					throw new ServiceException(202, "AMQP list or map size does not match its elements.");
				}
			} else {
				throw new ServiceException(202, "Unsupported AMQP type 0x" + Integer.toHexString(type) + ".");
			}
			return v;
		} catch (java.nio.BufferUnderflowException e) {
			throw new ServiceException(202, "Truncated AMQP value.");
		}
	}

	public byte[] encode() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		encode(out);
		return out.toByteArray();
	}

	private void encode(ByteArrayOutputStream out) {
		if (descriptor != null) {
			out.write(0x00);
			descriptor.encode(out);
		}
		int width = width(type);
		if (isCompound(type)) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (AmqpValue e : elements) {
				body.writeBytes(e.encode());
			}
			int code = type == 0x45 ? (elements.isEmpty() ? 0x45 : 0xC0) : type;
			if (code < 0xD0 && code != 0x45 && (body.size() + 1 > 255 || elements.size() > 255)) {
				code += 0x10;
			}
			out.write(code);
			if (code == 0x45) {
				return;
			}
			if (code < 0xD0) {
				out.write(body.size() + 1);
				out.write(elements.size());
			} else {
				out.writeBytes(ByteBuffer.allocate(8).putInt(body.size() + 4).putInt(elements.size()).array());
			}
			out.writeBytes(body.toByteArray());
		} else if (type >= 0xA0 && type <= 0xB3 && (type & 0x0F) <= 3) {
			byte[] b = value instanceof byte[] ? (byte[]) value : getString().getBytes(StandardCharsets.UTF_8);
			int code = type < 0xB0 && b.length > 255 ? type + 0x10 : type;
			out.write(code);
			if (code < 0xB0) {
				out.write(b.length);
			} else {
				out.writeBytes(ByteBuffer.allocate(4).putInt(b.length).array());
			}
			out.writeBytes(b);
		} else {
			out.write(type);
			if (width == 16) {
				out.writeBytes((byte[]) value);
			} else if (width > 0) {
				long n = value instanceof Boolean ? ((Boolean) value ? 1 : 0)
						: type == 0x72 ? Float.floatToIntBits(((Number) value).floatValue())
						: type == 0x82 ? Double.doubleToLongBits(((Number) value).doubleValue()) : ((Number) value).longValue();
				for (int i = width - 1; i >= 0; i--) {
					out.write((int) (n >> (8 * i)));
				}
			}
		}
	}

	// Reads JSON into this value: objects become maps with symbol keys, arrays lists, numbers longs or
	// doubles. isValid() tells whether the text was JSON.
	public void parseJson(String json) {
		reset();
		int[] pos = {0};
		try {
			load(parseJson(json, pos));
			skipSpace(json, pos);
			valid = pos[0] == json.length();
		} catch (RuntimeException e) {
			reset();
			valid = false;
		}
	}

	private static void skipSpace(String s, int[] pos) {
		while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
			pos[0]++;
		}
	}

	private static AmqpValue parseJson(String s, int[] pos) {
		skipSpace(s, pos);
		char c = s.charAt(pos[0]);
		if (c == '{' || c == '[') {
			AmqpValue v = scalar(c == '{' ? 0xC1 : 0xC0, null);
			char close = c == '{' ? '}' : ']';
			pos[0]++;
			skipSpace(s, pos);
			if (s.charAt(pos[0]) == close) {
				pos[0]++;
				return v;
			}
			while (true) {
				if (c == '{') {
					AmqpValue key = parseJson(s, pos);
					key.type = 0xA3;
					v.elements.add(key);
					skipSpace(s, pos);
					if (s.charAt(pos[0]++) != ':') {
						throw new IllegalArgumentException();
					}
				}
				v.elements.add(parseJson(s, pos));
				skipSpace(s, pos);
				char next = s.charAt(pos[0]++);
				if (next == close) {
					return v;
				}
				if (next != ',') {
					throw new IllegalArgumentException();
				}
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++) {
				char ch = s.charAt(pos[0]);
				if (ch == '\\') {
					ch = s.charAt(++pos[0]);
					if (ch == 'u') {
						ch = (char) Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16);
						pos[0] += 4;
					} else {
						ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
					}
				}
				sb.append(ch);
			}
			pos[0]++;
			return createString(sb.toString());
		}
		for (String word : new String[] {"true", "false", "null"}) {
			if (s.startsWith(word, pos[0])) {
				pos[0] += word.length();
				return word.equals("null") ? createNull() : createBoolean(word.equals("true"));
			}
		}
		int start = pos[0];
		while (pos[0] < s.length() && "+-.eE0123456789".indexOf(s.charAt(pos[0])) >= 0) {
			pos[0]++;
		}
		String number = s.substring(start, pos[0]);
		if (number.matches("-?\\d+")) {
			return scalar(0x81, Long.parseLong(number));
		}
		return scalar(0x82, Double.parseDouble(number));
	}

	public String toJson(boolean formatted) {
		StringBuilder sb = new StringBuilder();
		toJson(sb, formatted, "");
		return sb.toString();
	}

	private void toJson(StringBuilder sb, boolean formatted, String indent) {
		boolean map = (type & 0xEF) == 0xC1;
		if (isCompound(type)) {
			String inner = formatted ? indent + "  " : "";
			sb.append(map ? '{' : '[');
			int step = map ? 2 : 1;
			for (int i = 0; i < elements.size(); i += step) {
				sb.append(i > 0 ? "," : "").append(formatted ? "\n" + inner : "");
				if (map) {
					quote(sb, elements.get(i).getString());
					sb.append(formatted ? ": " : ":");
				}
				elements.get(i + step - 1).toJson(sb, formatted, inner);
			}
			sb.append(formatted && !elements.isEmpty() ? "\n" + indent : "").append(map ? '}' : ']');
		} else if (value == null) {
			sb.append("null");
		} else if (value instanceof Boolean || value instanceof Number) {
			sb.append(value);
		} else {
			quote(sb, getString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
