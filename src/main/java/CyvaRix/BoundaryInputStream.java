package CyvaRix;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a source stream through an internal buffer and stops at each occurrence of a boundary byte
 * sequence. The boundary's bytes are never returned as data; reaching it is reported as -2.
 */
class BoundaryInputStream extends InputStream
{
	// Members
	// ========
	/**
	 * Whether the source stream still has data to read.
	 */
	private boolean open = true;
	// The source InputStream to read from.
	private InputStream source;
	// The boundary
	private byte[] boundary;
	/**
	 * This grows when resizeBuffer is called for a read larger than the buffer.
	 */
	private int bufferSize = 20000;
	// Used to keep track of the total amount of bytes read.
	private int totalRead = 0;
	// The position in the internal bufffer of the next byte to read.
	private int pos = 0;
	// The internal buffer position that the boundary starts at,
	// or max value + 1 if the boundary is not present.
	private int boundaryPos = 20001;	/* maxvalue+1 */
	/**
	 * A boundary cannot start at or after this position and still fit in the valid data. Reading
	 * up to it cannot consume the head of a boundary that straddles the buffer end. For example,
	 * with validEnd 100 and a 10-byte boundary it is 91.
	 */
	private int safeLimit = 0;
	// The last valid byte in the buffer.
	private int validEnd = 0;
	// The internal buffer for processing.
	private byte[] buffer = new byte[20000];
	/**
	 * An IOException from the source is kept here and thrown by the next read call.
	 */
	IOException error = null;
	// Set when the read method has hit the boundary, in which case -2 is
	// returned.
	private boolean boundaryFound = false;
	// To check with next boundary
	private boolean checkDelimiter = false;

	// Construction
	// ============
	/**
	 * Constructs a new BoundaryInputStream.
	 * 
	 * @param source		The <code>InputStream</code> to read from.
	 * @param boundary		The boundary to search for.
	 */
	BoundaryInputStream(InputStream source, byte[] boundary)
	{
		this.source = source;
		this.boundary = boundary;
	}

	// Implementation
	// ==============
	/**
	 * This helper method takes care of finding possible boundaries.
	 * When boundaries dynamicly change this method will be called.
	 */
	private void computeBoundaries()
	{
		int possibleEnd = validEnd - boundary.length + 1;

		// Limit the upper bound used while parsing.
		safeLimit = possibleEnd;

		int pos = this.pos;
		
		// Parse the buffer, searching for the boundary delimiter		
		int index;
		do
		{
			index = ByteArrays.indexOf(buffer, boundary, pos, validEnd);

			// With checkDelimiter off, the first match counts. With it on, a match counts only if
			// it reaches the end of valid data or is followed by '-', CR, LF, space or tab.
			// Otherwise the search resumes after that match.
			if( ! checkDelimiter || index == -1 ||
				(validEnd <= (index+boundary.length)) )
			{
				break;
			}
			
			byte c = buffer[index + boundary.length];			
			if( c == '-' || 
				c == '\r' ||
				c == '\n' ||				
				c == ' ' ||
				c == '\t' )
			{
				break;
			}
			
			pos = index + boundary.length;

		} while (true);	

		// If the boundary was found, set the boundary position to where it was
		// found, otherwise, set it to something impossible.  That is, a
		// position that is greater than the valid end of the buffer.
		boundaryPos = index != -1 ? index : validEnd + 1;
	}

	public void setCheckDelimiter(boolean value)
	{
		checkDelimiter = value;
	}
	
	/**
	 * Sets a new boundary.
	 * 
	 * @param	newBoundary	The new boundary to use.
	 */
	public void setBoundary(byte[] newBoundary)
	{
		boundaryFound = false;

		boundary = newBoundary;

		// There must be room in the buffer for the new boundary.
		if (pos + newBoundary.length > validEnd)
			fill();

		computeBoundaries();
	}

	/**
	 * Fills the current buffer with bytes from the input stream.
	 */
	private void fill()
	{
		// The amount of the buffer that is occupied.
		int occupied = validEnd - pos;

		// Move the used portion of the buffer to the beginning of the array.
		System.arraycopy(buffer, pos, buffer, 0, occupied);
		// The limit is shifted along with the compacted data so it stays relative to the new pos
		// of 0.
		safeLimit -= pos;
		pos = 0;

		// The number of bytes read.
		int read;
		try
		{
			read = source.read(buffer, occupied, bufferSize - occupied);
			// After the source ends, the read methods hand out what is left in the buffer without
			// looking for boundaries.
			open = (read != -1);

			read = open ? read : 0;

			// Update the buffer end (the corrspondes to read + occupied)
			validEnd = read + occupied;

			// Save how many bytes read for later.
			totalRead += read;
		}
		catch (IOException knownException)
		{
			error = knownException;
			// Rethrow the exception during the next operation.
		}
	}

	private void resizeBuffer(int newSize)
	{
		// The amount of the buffer that is occupied.
		int occupied = validEnd - pos;
		byte[] oldBuffer = buffer;

		// Here occupied is always smaller than newSize, because the caller resizes only when the
		// buffered bytes cannot cover the request plus one boundary.
		bufferSize = newSize;
		// Move the used portion of the buffer to the beginning of the array.
		buffer =  new byte[newSize];

		System.arraycopy(oldBuffer, pos, buffer, 0, occupied);
		pos = 0;

		// The number of bytes read.
		int read;

		try
		{
			read = source.read(buffer, occupied, newSize - occupied);
			open = (read != -1);

			read = open ? read : 0;

			validEnd = read + occupied;

			// Save how many bytes read for later.
			totalRead += read;
		}
		catch (IOException knownException)
		{
			error = knownException;
			// Rethrow the exception during the next operation.
		}
	}

	/**
	 * Reads the next byte before the boundary.
	 *
	 * @return	The next byte in the stream, -2 if the boundary was reached,
	 * 			or -1 at the end of the stream.
	 * @throws java.io.IOException
	 */
	@Override
	public int read() throws IOException
	{
		if (error != null)
		{
			throw error;
		}

		// If the stream is not open...
		if (!open)
		{
			// return -1 if there is nothing in the buffer or return the byte
			// in the buffer.
			return pos < validEnd ? buffer[pos++] & 0xff : -1;
		}

		// Check for the boundary
		if (pos == boundaryPos)
		{
			// Move the position past the boundary
			pos += boundary.length;
			// Set the new boundary position
			computeBoundaries();

			// The position is already past the boundary, so the next call reads the data after it.
			boundaryFound = true;
			// return -2, specifying that the boundary was found.
			return -2;
		}

		// If we are at the safe buffer limit, we need to fill the buffer.
		if (pos >= safeLimit)
		{
			fill();
			computeBoundaries();
			// Retries after refilling. If the source has ended, the retry takes the closed-stream
			// path instead.
			return read();
		}
		return buffer[pos++] & 0xff;
	}

	/**
	 * Reads up to length bytes.  If the boundary is found, the number of bytes
	 * read before the boundary is found will be returned.  Once the position
	 * is at the boundary, the next call returns -2 and moves past it.
	 * 
	 * @param byteBuffer The array that will receive the bytes from the stream.
	 * @param offset	The offset to start writing to within the buffer.
	 * @param length	The number of bytes to read.
	 * @return 
	 * 			The number of bytes actually read.  If the boundary is reached
	 * 			fewer bytes than specified by length may have been read.
	 * <br><code>-2</code> if the boundary was reached.
	 * <br><code>-1</code> if the source is exhausted and there are no more
	 * 			bytes to read.
	 * @throws java.io.IOException
	 */
	@Override
	public int read(byte[] byteBuffer, int offset, int length)
	throws IOException
	{		
		if (error != null)
		{
			throw error;
		}
		
		// If the stream is not open...
		if (!open)
		{
			// return -1 if there is nothing in the buffer or return the buffer.
			length = (length < (validEnd - pos)) ? length : (validEnd - pos);
			if (length == 0)
			{
				return -1;
			}

			System.arraycopy(buffer, pos, byteBuffer, offset, length);
			pos += length ;

			return length;
		}

		// Check for the boundary
		if (pos == boundaryPos)
		{
			// Move the position past the boundary
			pos += boundary.length;
			// Set the new boundary position
			computeBoundaries();
			
			boundaryFound = true;
			// return -2, specifying that the boundary was found.
			return -2;
		}			
		
		// If the request reaches the boundary and the boundary lies within
		// the valid part of the buffer, the bytes from the position to the
		// boundary are returned.
		if (pos + length >= boundaryPos && boundaryPos < validEnd)
		{
			int readCount = boundaryPos - pos;
			System.arraycopy(buffer, pos, byteBuffer, offset, readCount);
			pos = boundaryPos;
			return readCount;
		}		

		// If there isn't even the length of the requested size plus the
		// length of the boundary in the buffer, then the buffer must be
		// resized to be large enough.
		if (pos + length + boundary.length > validEnd)
		{
			// The buffer must hold the whole request plus one boundary, so a boundary that
			// overlaps the end of the request can still be seen.
			resizeBuffer(length + boundary.length);
			computeBoundaries();
			return read(byteBuffer, offset, length);
		}
		
		// If the request would go past the discovered safe upper bound,
		// the buffer must be filled up.
		if (pos + length > safeLimit)
		{
			fill();
			computeBoundaries();
			return read(byteBuffer, offset, length);
		}
		
		// Always copy the requested amount of data.
		System.arraycopy(buffer, pos, byteBuffer, offset, length);

		pos += length;	

		return length;
	}

	/**
	 * Reads the stream up to the boundary into a String.
	 * 
	 * @param	encoding	The character encoding to use.
	 * 
	 * @return	The data read, decoded as a String.
	 * 
	 * @throws	ServiceException	Thrown if there is a problem reading from the
	 * 			stream.  The exception that caused the problem will be in the
	 * 			exception chain of the returned exception.
	 */
	public String readString(java.nio.charset.Charset encoding)
	throws ServiceException
	{
		byte[] tmpBuffer = new byte[20000];

		ByteArrays stringBuffer = new ByteArrays();

		int read = 0;
		try
		{
			// InputStream.read(byte[]) calls the three-argument read. The loop therefore ends at
			// -1 or at -2, and -2 means the boundary has been consumed.
			while ((read = this.read(tmpBuffer)) >= 0)
			{
				stringBuffer.append(tmpBuffer, 0, read);
			}
			return new String(stringBuffer.toByteArray(), encoding);
		}
		catch (IOException errorOccurred)
		{
			throw new ServiceException(errorOccurred);
		}
	}

	/**
	 * This method accumulates the stream into a byte array.
	 * This has to accumulate the results because if its put through a
	 * ByteArrayInputStream, it loses the current position, which is needed
	 * to continue reading from the main feed where it left off.
	 * 
	 * @return	A byte array with the data read.
	 * 
	 * @throws	ServiceException	Thrown if there is a problem reading from the
	 * 			stream.  The exception that caused the problem will be in the
	 * 			exception chain of the returned exception.
	 */
	public byte[] readBytes()
	throws ServiceException
	{
		byte[] tmpBuffer = new byte[20000];

		ByteArrays arrays = new ByteArrays();

		int read = 0;
		try
		{
			while ((read = this.read(tmpBuffer)) >= 0)
			{
				arrays.append(tmpBuffer, 0, read);
			}
			return arrays.toByteArray();
		}
		catch (IOException errorOccurred)
		{
			throw new ServiceException(errorOccurred);
		}
	}

	/**
	 * Returns the position in the file of the next byte to be read.
	 *
	 * @return	The position of the next byte to be read in the file.
	 */
	 long getPosition()
	 {
		 // Bytes already buffered but not yet returned are subtracted. For example, totalRead
		 // 5000, validEnd 300 and pos 100 give 4800.
		 return totalRead - (validEnd - pos);
	 }

	/**
	 * Returns the number of bytes that have been read into the buffer so far.
	 * This is the number of bytes that have actually been read from the
	 * underlying stream.
	 *
	 * @return
	 *		  The number of bytes read into the buffer so far in this iteration.
	 */
	long getTotalRead()
	{
		return totalRead;
	}

	/**
	 * Reads from the current position until the boundary or the end of the
	 * stream is reached.
	 *
	 * @return
	 *		  true if reading stopped at the boundary.
	 */
	boolean skipToBoundary()
	throws ServiceException
	{
		byte[] tmpBuffer = new byte[20000];

		int read = 0;
		try
		{
			while ((read = this.read(tmpBuffer)) >= 0)
			{
			}
		}
		catch (IOException parseError)
		{
			// The IOException itself is not carried into the ServiceException.
			throw new ServiceException(305,
				"Could not read file.");
		}
		
		// -2 means the loop stopped at the boundary.
		return read == -2;
	}

	@Override
	public void close()
	throws IOException
	{
		source.close();
	}
}
