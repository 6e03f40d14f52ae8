/*
 * Holds one column's name, type code, size attributes and current value as bytes. setData checks a
 * value against the column's type code and length before storing a copy. The string setters first
 * encode text through Decoder and then go through the same check.
 */
package CyvaRix;

public class ColumnDescriptor
{
	public String name="";
	public byte[] data = new byte[0];
	public int type;
	public int length;
	public int precision;
	public int scale;
	public int offset;
	public int index;
	public boolean nullable;
	public String label = "";

	public ColumnDescriptor (String name, int length, int type, int precision,
	                         int scale, int offset, boolean nullable)
	{
		set(name, length, type, precision, scale, offset, nullable);
	}

	public ColumnDescriptor ()
	{
		// index is not assigned here, so it stays 0, while set() puts -1.
		name="";     length=0;
		type=0;      precision=0;
		nullable=false; scale=0;
		offset=0;
	}

	public int set (String name, int length, int type, int precision,
	                          int scale, int offset, boolean nullable)
	{
		this.name= name;
		this.type = type;
		this.length=length;
		this.precision=precision;
		this.scale=scale;
		this.nullable = nullable;
		// -1 marks a column that setIndex has not yet placed.
		this.index = -1;
		this.offset=offset;
		return 0;
	}

	public String getName()
	{
		return name;
	}
	
	public int getNameLength()
	{
		return name.length();
	}

	public int getType()
	{
		return type;
	}

	public int getLength()
	{
		return length;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getIndex()
	{
		return index;
	}

	public int setIndex(int index)
	{
		this.index = index;
		return 0;
	}

	public byte [] getData()
	{
		return data;
	}

	public String getDataAsString()
	{
		return Decoder.decode(data);
	}

	public String getLabel()
	{
		return this.label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}


	/**
	* Set the field data to the given contents.
	*/
	public int setData(byte[] newData)
	{
		int newLength = newData.length;

		// An empty array is stored as a new empty copy, with no type or length check.
		if( newLength == 0 )
		{
			this.data = java.util.Arrays.copyOfRange(newData,0,newLength);
			return 0;
		}


		int columnType = getType();
		switch (columnType)
		{
		// These type codes accept any bytes of any length.
		case 1:
		case 2:
		case 3:
		case 5:
		case 7:
		case 23:
		case 24:
		case 51:
			break;
		case 8:
		case 9:
		case 10:
			// Types 8, 9 and 10 accept only digits, '+', '-' and '/', in any order and number. For
			// example, "-12" passes, but "1.5" throws at the '.'.
			for (int i = 0; i < newData.length; i++)
			{
				byte c = newData[i];
				if ((c != '+') && (c != '-') && (c != '/')
				    && ((c < '0') || (c > '9')))
				{
					throw new ServiceException(
						-1, "This column may only contain integer data.");
				}
			}
			break;
		// Every other type is limited by length unless the length is negative. For example, length
		// 10 with 11 bytes throws.
		default:
			// Types 0, 28, 29 and 30 are not limited by the column length.
			if (columnType != 0 && columnType != 28 && columnType != 29
			    && columnType != 30 && (length >= 0) && (newLength > length))
			{
				throw new ServiceException(
					-1, "Value exceeds maximum length for this column.");
			}
		}
		
		// A copy is stored, so later changes to the caller's array do not change the value.
		this.data = java.util.Arrays.copyOfRange(newData,0,newLength);
		return 0;
	}

	public int setDataFromString(String str)
	{
		byte[] data = Decoder.toBytes(str);
		return setData(data);
	}

	public int setDataFromText(String str, int dataType)
	{
		byte[] data = Decoder.toBytes(str);
		return setData(data);
	}

	public int setDataRange(byte[] data,int offset,int newLength)
	{
		// Takes the slice from offset to offset+newLength; for example, offset 2 and newLength 3
		// stores bytes 2 to 4.
		return setData(java.util.Arrays.copyOfRange(data,offset,offset+newLength));
	}
	
}
