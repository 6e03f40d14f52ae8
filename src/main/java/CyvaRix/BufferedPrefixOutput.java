package CyvaRix;

/**
 * Filter that saves the prefix bytes of a processed buffer and
 * writes them back instead of the superclass content.
 */
class BufferedPrefixOutput extends TagFilter {
	/**
	 * The saved prefix bytes, or null if none were saved.
	 */
	byte[] savedPrefix = null;

	/**
	 * Writes the saved prefix if there is one, else the superclass content.
	 */
	@Override
	public void writeContent(ByteSink os) throws ServiceException {
		// Once any prefix has been saved, this method never writes the superclass content.
		if (null != savedPrefix)
			os.write(savedPrefix, writeMode);
		else
			super.writeContent(os);
	}

	/**
	 * Saves the prefix of the buffer before the superclass processes it.
	 */
	@Override
	protected int processBuffer(byte[] b, int len) {
		// A zero or negative prefixLength leaves savedPrefix untouched, so a prefix saved from an
		// earlier buffer is still the one written.
		if (prefixLength > 0)
			savedPrefix = ByteArrays.copy(b, len, prefixLength);
		return super.processBuffer(b, len);
	}
}
