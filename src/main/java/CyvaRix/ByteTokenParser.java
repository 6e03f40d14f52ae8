package CyvaRix;

/**
 * The ByteTokenParser class provides methods to parse the byte array
 * representation of complex types.
 */
class ByteTokenParser {

	private byte[] data;
	private int position = 0;
	private int limit;

	ByteTokenParser(byte[] data) {
		this(data, false);
	}

	/**
	 * When trim is set, one leading '(' and one trailing ')' are each dropped only if present, so
	 * unbalanced input is not rejected.
	 */
	ByteTokenParser(byte[] data, boolean trim) {
		this.data = data;
		this.limit = data.length;
		if (trim && limit > 0) {
			// skip first '(' char
			if (this.data[0] == '(')
				position++;
			// skip last ')' char
			if (this.data[limit - 1] == ')')
				limit--;
		}
	}

	/**
	 * Return the next token (i.e. next simple type) from the byte array
	 * representation of the complex type.
	 *
	 * @return A byte[] of the next token.
	 */
	byte[] read(){
		return readToken(true);
	}
	
	/**
	 * Returns an empty array when nothing is left or the input is malformed; after malformed
	 * input, position is moved to limit so hasMore() turns false.
	 */
	byte[] readToken(boolean addendingWs){
		if (!hasMore())
			return CryptoConfiguration.emptyBytes;

		try {
			int start = position;
			byte b1 = data[position++];
			// Leading spaces are skipped. A run of spaces up to the end overruns the array and
			// lands in the catch below.
			while (b1 == 32)
				b1 = data[position++];
			start = position - 1;
			// Length-prefixed value: {n} followed by "\r\n" and n bytes
			if (b1 == 123) {
				int markerEnd = indexOf((byte) '}', position);
				int lenVal = Integer.parseInt(Strings.fromBytes(data, start + 1, markerEnd - start - 1));
				// The two "\r\n" bytes are skipped by length, not checked. Example "{3}\r\nabc":
				// markerEnd=2, lenVal=3, the value is bytes 5..8, "abc".
				position = markerEnd + 1 + "\r\n".length() + lenVal;
				int pEnd = position;
				
				// skip additional space after the value
				if (position < limit && data[position] == ' ')
					position++;
				
				return copyRange(markerEnd + 1 + "\r\n".length(), pEnd);
			}
			
			if (b1 != '"') {
				// 40 is '('. The whole collection is returned with its parentheses. Quoted and
				// length-prefixed contents are skipped so their parentheses are not counted.
				if (b1 == 40) {
					// start collection parsing
					int bracesOpen = 1;
					while ((position < limit)) {
						switch (data[position++]) {
							case '(':
								bracesOpen++;
								break;
							case ')':
								bracesOpen--;
								break;
							case '"': // If string, read unescaped, finally set position AFTER final '"'.
								position = indexOf((byte) '"', position);
								// A quote after an even run of backslashes closes the string; an
								// odd run escapes it. Example: \\" closes, \" does not.
								while (data[position - 1] == '\\') {
									if (data[position - 1] == '\\') {
										int nums = 1;
										while (data[position - 1 - nums] == '\\')
											nums++;
										if ((nums % 2) == 0)
											break;
									}
									position = indexOf((byte) '"', position + 1);
								}
								position++; // closing '"' got searched.
								break;
							case '{':
							{ 
								// length-prefixed value: skip to its end
								int markerEnd = indexOf((byte) '}', position);
								int lenVal = Integer.parseInt(Strings.fromBytes(data, position, markerEnd - position));
								position = markerEnd + 1 + "\r\n".length() + lenVal;
								break;
							}
						}
	
						if (bracesOpen == 0)
							break;
					}
	
					int pEnd = position;
					
					// skip additional space after the collection
					if (position < limit && data[position] == ' ')
						position++;
					
					return copyRange(start, pEnd);
				}
				
				// search space delimiter index
				position = indexOf((byte) 32, position) + 1;
				// indexOf gives -1 when no space is found, which makes position 0 here.
				if (position == 0)
					// no space meaning this is last value
					position = limit + 1;
				return copyRange(start, position - 1);
			}

			// remove beginning and end ""
			ByteArrays ba = new ByteArrays();
			// The result is the closing quote's index; +2 steps past it and past the separating
			// space.
			position = unescapeInto(data, position, ba) + 2; // escaped + skip final '"'
			return ba.toByteArray();
		} catch (IndexOutOfBoundsException ex) {
		}

		// accept this, if improper sequences or nesting in string
		position = limit;
		return CryptoConfiguration.emptyBytes;
	}

	/**
	 * Reads the text between the last two quotes of the range, ignoring position. A quote counts
	 * as escaped if a single backslash comes before it.
	 */
	byte[] readQuoted() {
		if (!hasMore())
			return CryptoConfiguration.emptyBytes;

		try {
			int el = lastIndexOf((byte)'"');
			int sl = lastIndexOfFrom((byte) '"', el-1);
			while (data[sl - 1] == '\\')
				sl = lastIndexOfFrom((byte) '"', sl-1);
			return copyRange(sl+1, el);
		} catch (IndexOutOfBoundsException ex) {
		}

		// accept this, if improper sequences in string
		return CryptoConfiguration.emptyBytes;
	}
	
	/**
	 * Stops at the first unescaped '"' and returns its index, or data.length if there is none;
	 * limit is not applied. \" and \\ collapse to their second byte, other escapes are kept as
	 * written, and a lone trailing backslash is kept.
	 */
	static int unescapeInto(byte[] data, int pos, ByteArrays ba) {
		while (pos < data.length) {
			byte b = data[pos];
			if (b == '"')
				break;
			if (b != '\\' || pos >= data.length - 1) {
				// accept graceful if improper sequence in string
				ba.add(b);
			} else {
				byte bn = data[++pos];
				if (bn != '"' && bn != '\\')
					ba.add(b);
				ba.add(bn);
			}
			pos++;
		}
		
		return pos;
	}
	
	/**
	 * Escapes backslashes and quotes and wraps the result in quotes. With skipBoundaries, such a
	 * char in the first or last position is dropped instead: "ab" in quotes comes out as "ab", not
	 * \"ab\".
	 */
	static String quote(String value, boolean skipBoundaries) {
		StringBuffer sb = new StringBuffer();
		for (int idx = 0; idx < value.length(); idx++) {
			char c = value.charAt(idx);

			if (c == '\\' || c == '"') {
				// drop a quote or backslash at the first or last position
				if (skipBoundaries && (idx == 0 || idx+1 == value.length()))
					continue;
				sb.append('\\');
			}
			sb.append(c);
		}
		
		sb.insert(0, '"');
		sb.append('"');
		
		return sb.toString();
	}
	
	boolean hasMore() {
		return position < limit;
	}

	private int indexOf(byte ch, int pos) {
		for (int i = pos; i < limit; i++)
			if (data[i] == ch)
				return i;
		return -1;
	}

	private int lastIndexOf(byte ch) {
		return lastIndexOfFrom(ch, limit -1);
	}

	private int lastIndexOfFrom(byte ch, int pos) {
		for (int i = pos; i >= 0; i--)
			if (data[i] == ch)
				return i;
		return -1;
	}

	private byte[] copyRange(int start, int end) {
		byte[] result = new byte[end-start];
		System.arraycopy(data, start, result, 0, end-start);
		return result;
	}

}
