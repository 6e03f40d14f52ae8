package CyvaRix;

/**
 * Routes each call to the transform for the current mode; subclasses supply the transforms. Only
 * CFB, OFB, and CTR with padding 1 accept a trailing partial block. CTS (mode 5) holds data back
 * in pendingBuffer between calls.
 */
abstract class BlockCipherMode implements CipherEngine
{
	// Whether or not we are ready to go
	protected boolean ready = false;

	// This flag gets set when the current operation is done
	protected boolean finished = false;
	
	// The block size
	protected int blockSize = 0;

	// The stream size
	protected int streamSize = 0;

	// The word size
	protected int wordSize = 0;

	// Input buffer
	protected byte[] inputBuffer = null;

	// The iv vector if we are in CBC mode
	protected byte[] iv = null;

	// The cipher mode: 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS, 6 CTR
	protected int mode = 2;

	// The block padding type
	protected int padding = 1;

	// Whether we are streaming
	protected boolean streaming = false;

	// Any bytes that have been partially processed
	protected byte[] pendingBuffer = null;

	// The length of any pending processed bytes
	protected int pendingLength = 0;

	// A counter value
	protected int counter = 0;

	/**
	 * The iv is cloned, so later changes to the caller's array have no effect here. pendingBuffer
	 * is 2*blockSize because the CTS path keeps up to two blocks back. For example, with 16-byte
	 * blocks, 10 pending plus 40 new bytes encrypts 32 and keeps 18; a total of exactly 32
	 * encrypts nothing.
	 */
	protected BlockCipherMode( byte[] iv,
							   int blockSize,
							   int streamSize,
							   int mode,
							   int padding,
							   int wordSize )
	{
		// blockSize must be stored before the buffers below are sized from it.
		this.blockSize = blockSize;
		this.streamSize = streamSize;
		this.wordSize = wordSize;
		this.mode = mode;
		this.padding = padding;

		// Create our IV vector
		this.iv = iv != null
				? iv.clone()
				: null;
		
		// Create the input buffer
		this.inputBuffer = new byte[this.blockSize];

		// Create the pending buffer
		this.pendingBuffer = new byte[2*this.blockSize];

		// No pending bytes yet
		this.pendingLength = 0;
		
		// Start the counter at zero
		this.counter = 0;
	}
	
	// Whether this cipher instance is completed

	@Override
	public boolean isDone()
	{
		return this.finished;
	}

	// Return the block size

	@Override
	public int getBlockSize()
	{
		return this.blockSize;
	}

	// Return the stream size

	@Override
	public int getStreamSize()
	{
		return this.streamSize;
	}

	// Process a block of bytes
	
	@Override
	public int processBytes( byte[] input,
							 int inputOffset,
							 int inputLength,
							 byte[] output,
							 int outputOffset
						   ) throws Exception
	{
		// See if there is enough space for the input
		if ( inputOffset+inputLength > input.length )
			throw new Exception( "Input offset and length combination goes beyond bounds of array." );
		
		// See if there is enough space for the output
		if ( outputOffset+inputLength > output.length )
			throw new Exception( "Output offset and length combination goes beyond bounds of array." );
		
 		// Instead of work in whole blocks, we work in stream size if we are streaming
		if ( this.streaming )
		{
			// Streaming skips mode dispatch and block rounding, and reports the whole input as
			// consumed.
			processStream( input,
					   inputOffset,
					   inputLength,
					   output,
					   outputOffset );
			
			return inputLength;
		}
		
		// Other modes round down to whole blocks. For example, 40 bytes at block size 16 becomes
		// 32, and the 8 leftover bytes are not processed. The bounds checks above used the
		// unrounded length.
		if ( this.mode == 4
			 || this.mode == 3
			 || ( this.mode == 6
				  && this.padding == 1 )
		   )
		{
			// These modes take all the data, so no rounding is needed
		}
		
        // Round down on even blocks
		else
			inputLength = ( inputLength/this.blockSize )*this.blockSize;
		
		// The return value is the byte count actually processed. For CTS it can be less than the
		// length passed, including zero.
		return processBlocks( input,
							  inputOffset,
							  inputLength,
							  output,
							  outputOffset );
	}

	// Process the block in the appropriate fashion
	
	public int processBlocks( byte[] input,
							  int inputOffset,
							  int inputLength,
							  byte[] output,
							  int outputOffset
							) throws Exception
	{
		// If we are using ECB mode, use that
		if ( this.mode == 2 )
		{
			// Encrypt the whole list of blocks
			this.processEcb( input,
							 inputOffset,
							 inputLength,
							 output,
							 outputOffset );
		}
		
		// Otherwise if we are using CBC mode, use that.
		else if ( this.mode == 1 )
		{
			// Encrypt the block
			this.processCbc( input,
							 inputOffset,
							 inputLength,
							 output,
							 outputOffset );
		}

		// Or if we are using OFB mode, use that
		else if ( this.mode == 3 )
		{
			// Check if we are doing sub-block operations
			if ( this.wordSize == 8 )
			{
				// Do the 8-bit OFB
				this.processOfb8( input,
								  inputOffset,
								  inputLength,
								  output,
								  outputOffset );
			}
			else
			{
				// Encrypt the block
				this.processOfb( input,
								 inputOffset,
								 inputLength,
								 output,
								 outputOffset );
			}
		}
		
		// Or if we are using CFB mode, use that
		else if ( this.mode == 4 )
		{
			// Check if we are doing sub-block operations
			if ( this.wordSize == 8 )
			{
				// Do the 8-bit CFB
				this.processCfb8( input,
								  inputOffset,
								  inputLength,
								  output,
								  outputOffset );
			}
			else
			{
				// Encrypt the blocks
				this.processCfb( input,
								 inputOffset,
								 inputLength,
								 output,
								 outputOffset );
			}
		}
		
		// Or if we are using CTS (over CBC), use that
		else if ( this.mode == 5 )
		{
			// Let the partial operator handle this
			return this.processPartial( input,
										inputOffset,
										inputLength,
										output,
										outputOffset );
		}

		// Or if we are using the CTR keystream (GCM's), use that
		else if ( this.mode == 6 )
		{
			this.processCtr( input,
							 inputOffset,
							 inputLength,
							 output,
							 outputOffset );
		}
		
		// Every mode but CTS reports the full rounded length. CTS returned earlier with
		// processPartial's own count.
		return inputLength;
	}

	// Processes whole blocks while holding back up to two blocks of data
	
	protected int processPartial( byte[] input,
								  int inputOffset,
								  int inputLength,
								  byte[] output,
								  int outputOffset
								) throws Exception
	{
		// Start out with nothing processed
		int blocksAvailable = 0;

		// Calculate the number of blocks that are available
		while ( this.pendingLength+inputLength-blocksAvailable > 2*this.blockSize )
		{
			// This is another available block
			blocksAvailable += this.blockSize;
		}

		// If there are any available we have to process them
		if ( blocksAvailable > 0 )
		{
			// Create a buffer for all pending and new bytes
			byte[] bytes = new byte[this.pendingLength+inputLength];
			
			// Combine the pending bytes and the new bytes
			System.arraycopy( this.pendingBuffer,
							  0,
							  bytes,
							  0,
							  this.pendingLength );			

			// Copy all the input bytes
			System.arraycopy( input,
							  inputOffset,
							  bytes,
							  this.pendingLength,
							  inputLength );

			// Encrypt any new blocks
			this.processCbc( bytes,
							 0,
							 blocksAvailable,
							 output,
							 outputOffset );

			// Set the new length of the pending bytes
			this.pendingLength = bytes.length-blocksAvailable;

			// Save any remaining bytes for later
			System.arraycopy( bytes,
							  blocksAvailable,
							  this.pendingBuffer,
							  0,
							  this.pendingLength );			
		}
		
		// Otherwise there is not enough for a block, so save the data
		else
		{
			// Append the new bytes to the saved bytes
			System.arraycopy( input,
							  inputOffset,
							  this.pendingBuffer,
							  this.pendingLength,
							  inputLength );

			// Show that there are more bytes now
			this.pendingLength += inputLength;
		}

		// Return how much data was available to process
		return blocksAvailable;
	}

	/**
	 * Big-endian increment: the last byte is the least significant, and the carry moves left only
	 * while a byte wraps to zero. For example, {0x00, 0xFF} becomes {0x01, 0x00}, and all 0xFF
	 * wraps to all zero.
	 */
	protected void incrementCounter( byte[] counter )
	{
		// Loop on all bytes
		for ( int index=counter.length-1; index>=0; index-- )
		{
			// Increment this byte
			counter[index] += 1;

			// Keep the value within a byte
			counter[index] &= 0x000000FF;
			
			// If we did not just roll over to the next byte, we are done
			if ( counter[index] != 0 )
				break;
		}
	}

	// Process the bytes
	
	protected abstract void processCbc( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;

	// Process the bytes
	
	protected abstract void processEcb( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;

	// Process the bytes
	
	protected abstract void processCfb( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;

	// Process the bytes
	
	protected abstract void processCfb8( byte[] input,
										 int inputOffset,
										 int inputLength,
										 byte[] output,
										 int outputOffset
									   ) throws Exception;

	// Process the bytes
	
	protected abstract void processOfb( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;

	// Process the bytes
	
	protected abstract void processOfb8( byte[] input,
										 int inputOffset,
										 int inputLength,
										 byte[] output,
										 int outputOffset
									   ) throws Exception;

	// Process the bytes
	
	protected abstract void processStream( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;

	// Process the final bytes
	
	protected abstract byte[] finalizeBlock( byte[] input,
											 int inputOffset,
											 int inputLength
										   ) throws Exception;

	// Process the bytes
	
	protected abstract void processCtr( byte[] input,
										int inputOffset,
										int inputLength,
										byte[] output,
										int outputOffset
									  ) throws Exception;
}
