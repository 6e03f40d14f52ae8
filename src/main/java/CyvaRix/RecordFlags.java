package CyvaRix;

class RecordFlags extends RecordBase {

	/**
	 * The constructor writes the record's defaults. Size, field 3, starts at 0.
	 */
	public RecordFlags() {
		super();

		setType(encodeNumber(20L));

		setTagClass(192);

		setFlag10(true);

		setSize(0L);
	}
	
	
	/**
	 * The file offset for the row.
	 * 
	 * @return Return the offset of the row.
	 */
	public long getOffset() {
		// Field indexes used by this class: 0 offset, 1 length, 2 data, 3 size, 4 compressed, 5
		// encrypted, 6 method, 9 and 10 flags. Getters and setters must use the same index.
		return readLong(getField(0), 0L);
	}
	
	
	/**
	 * The segment length.
	 * 
	 * @return Return the row length.
	 */
	public long getLength() {
		return readLong(getField(1), 0L);
	}
	
	
	/**
	 * Is the segment compressed?
	 * 
	 * @return Return true if the segment is compressed.
	 */
	public boolean isCompressed() {
		// A missing field reads as false; a missing offset or length reads as 0.
		return readBool(getField(4), false);
	}
	
	
	/**
	 * Is the segment encrypted?
	 * 
	 * @return Return true if the segment is encrypted.
	 */
	public boolean isEncrypted() {
		return readBool(getField(5), false);
	}
	
	
	/**
	 * The compression method for a compressed segment.
	 * 
	 * @return Return the compression method of the segment.
	 */
	public int getMethod() {
		// No default is passed here, unlike the other getters.
		return readInt(getField(6));
	}
	
	
	/**
	 * Has the record been modified?
	 * 
	 * @return Return true if the record has been modified.
	 */
	public boolean isDirty() {
		// This reads through flagAt rather than getField.
		return flagAt(1);
	}
	
	
	/**
	 * The file offset for the row.
	 * 
	 * @param value - The offset of the row.
	 */
	public void setOffset(long value) {
		storeAt(encodeLong(value), 0);
	}
	
	
	/**
	 * The segment length.
	 * 
	 * @param value - The row length.
	 */
	public void setLength(long value) {
		storeAt(encodeLong(value), 1);
	}
	
	
	/**
	 * The segment data.
	 * 
	 * @param value - The segment data.
	 */
	public void setData(byte[] value) {
		// Data, size and flags 9 and 10 are write-only in this class.
		storeAt(encodeBytes(value), 2);
	}
	

	/**
	 * The segment length for table record sequences.
	 * 
	 * @param value - The segment length.
	 */
	public void setSize(long value) {
		storeAt(encodeLong(value), 3);
	}

	
	/**
	 * Is the segment compressed?
	 * 
	 * @param value - The segment compression flag.
	 */
	public void setCompressed(boolean value) {
		storeAt(encodeBool(value), 4);
	}
	

	/**
	 * Is the segment encrypted?
	 * 
	 * @param value - The segment encryption flag.
	 */
	public void setEncrypted(boolean value) {
		storeAt(encodeBool(value), 5);
	}


	/**
	 * The compression method for a compressed segment.
	 * 
	 * @param value - The segment compression method.
	 */
	public void setMethod(int value) {
		storeAt(encodeInt(value), 6);
	}

	
	/**
	 * Flag 9.
	 * 
	 * @param value - The flag value.
	 */
	public void setFlag9(boolean value) {
		storeAt(encodeBool(value), 9);
	}


	/**
	 * Flag 10.
	 * 
	 * @param value - The flag value.
	 */
	public void setFlag10(boolean value) {
		storeAt(encodeBool(value), 10);
	}
}
