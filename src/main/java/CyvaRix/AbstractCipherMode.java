package CyvaRix;

/**
 * Shared block-mode loops over one in-place buffer: each step fills inputBuffer, processBlock
 * transforms it in place, and the result is read back from inputBuffer.
 */
abstract class AbstractCipherMode
  extends BlockCipherMode
{
  protected AbstractCipherMode(byte[] iv, int blockSize, int streamSize, int mode, int padding, int wordSize)
  {
    super(iv, blockSize, streamSize, mode, padding, wordSize);
  }
  
  @Override
  protected void processEcb(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    while (run > 0) {
      System.arraycopy(input, index, inputBuffer, 0, blockSize);
      index += blockSize;
      
      processBlock();
      
      System.arraycopy(inputBuffer, 0, output, position, blockSize);
      position += blockSize;
      
      run -= blockSize;
    }
  }
  
  @Override
  protected void processCbc(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    // Each processed block stays in inputBuffer as the chaining value for the next block, and the
    // last one is saved back to iv so a later call continues the chain.
    System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
    
    while (run > 0) {
      for (int i = 0; i < blockSize; i++) {
        inputBuffer[i] ^= input[(index++)];
      }
      processBlock();
      
      System.arraycopy(inputBuffer, 0, output, position, blockSize);
      position += blockSize;
      
      run -= blockSize;
    }
    System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
  }
  
  @Override
  protected void processOfb(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    // Only the keystream is fed back, so a short final block is allowed; iv ends up holding the
    // last keystream block.
    System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
    
    while (run > 0) {
      processBlock();
      int limit = Math.min(run, blockSize);
      for (int i = 0; i < limit; i++) {
        output[(position++)] = ((byte)(inputBuffer[i] ^ input[(index++)]));
        run--;
      }
    }
    System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
  }
  
  @Override
  protected void processOfb8(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
    
    // processBlock overwrites inputBuffer, so the register is saved first to be shifted by one
    // byte.
    byte[] tempBlock = new byte[blockSize];
    while (run > 0) {
      System.arraycopy(inputBuffer, 0, tempBlock, 0, blockSize);
      
      processBlock();
      
      output[(position++)] = ((byte)(inputBuffer[0] ^ input[(index++)]));
      run--;
      
      // With blockSize 16, register r0..r15 becomes r1..r15 followed by keystream byte k0. The
      // copy below never touches the last slot, so these two steps can run in either order.
      inputBuffer[(blockSize - 1)] = inputBuffer[0];
      
      System.arraycopy(tempBlock, 1, inputBuffer, 0, blockSize - 1);
    }
    
    System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
  }
  
  @Override
  protected void processCfb8(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
    
    byte[] tempBlock = new byte[blockSize];
    while (run > 0) {
      System.arraycopy(inputBuffer, 0, tempBlock, 0, blockSize);
      
      processBlock();
      
      // Unlike OFB8, the output byte (not the keystream byte) is shifted into the register.
      byte val = (byte)(inputBuffer[0] ^ input[(index++)]);
      
      inputBuffer[(blockSize - 1)] = val;
      
      output[(position++)] = val;
      run--;
      
      System.arraycopy(tempBlock, 1, inputBuffer, 0, blockSize - 1);
    }
    
    System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
  }
  
  @Override
  protected void processCfb(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
    
    while (run > 0) {
      processBlock();
      
      int limit = Math.min(run, blockSize);
      for (int i = 0; i < limit; i++) {
        byte val = (byte)(inputBuffer[i] ^ input[(index++)]);
        
        // Output bytes replace keystream bytes, so the next processBlock works on the previous
        // output block. After a short final block, iv holds a mix of output and keystream bytes.
        inputBuffer[i] = val;
        output[(position++)] = val;
        run--;
      }
    }
    
    System.arraycopy(inputBuffer, 0, iv, 0, blockSize);
  }
  
  @Override
  protected void processStream(byte[] input, int index, int run, byte[] output, int position) throws Exception {
    // The buffer is resized to the call length, and processBlock transforms the whole buffer at
    // once.
    if ((inputBuffer == null) || (inputBuffer.length != run)) {
      inputBuffer = new byte[run];
    }
    System.arraycopy(input, index, inputBuffer, 0, run);
    processBlock();
    System.arraycopy(inputBuffer, 0, output, position, run);
  }
  
  @Override
  protected void processCtr(byte[] input, int index, int run, byte[] output, int position)
    throws Exception
  {
    while (run > 0) {
      // counter is the byte offset into the current keystream block; 0 means a fresh block must be
      // generated from iv.
      if (counter == 0) {
        System.arraycopy(iv, 0, inputBuffer, 0, blockSize);
        processBlock();
      }
      int offset = counter;
      int remaining = blockSize - offset;
      
      int limit = 0;
      // With blockSize 16 and counter 10: if run is 4, bytes 10..13 are used and counter becomes
      // 14. If run is 6, bytes 10..15 are used, iv is incremented and counter resets to 0.
      if (remaining > run) {
        limit = run;
        counter += limit;
      } else {
        limit = remaining;
        
        incrementCounter(iv);
        counter = 0;
      }
      int stop = offset + limit;
      for (int i = offset; i < stop; i++) {
        output[(position++)] = ((byte)(inputBuffer[i] ^ input[(index++)]));
      }
      run -= limit;
    }
  }
  
  protected abstract void processBlock()
    throws Exception;
  
  @Override
  protected byte[] finalizeBlock(byte[] block, int pos, int count) throws Exception
  {
    byte[] output = new byte[count + pendingLength];
    
    // processed is the number of bytes written to output before the last two blocks.
    int processed = processPartial(block, pos, count, output, 0);
    
    if (pendingLength <= blockSize) {
      throw new Exception("CTS require the plaintext to be longer than one block.");
    }
    
    byte[] block1 = new byte[blockSize];
    
    // pendingBuffer must hold at least two blocks. This first call also advances iv, which chains
    // the second block.
    processCbc(pendingBuffer, 0, blockSize, block1, 0);
    
    // Zero the tail past pendingLength so the short final block is padded with zeros.
    for (int i = pendingLength; i < pendingBuffer.length; i++) {
      pendingBuffer[i] = 0;
    }
    byte[] block2 = new byte[blockSize];
    
    processCbc(pendingBuffer, blockSize, blockSize, block2, 0);
    
    byte[] result = new byte[processed + pendingLength];
    
    System.arraycopy(output, 0, result, 0, processed);
    
    // The last two blocks go out swapped, with the first one truncated. With blockSize 16 and
    // pendingLength 20, all 16 bytes of block2 are written, then 4 bytes of block1.
    System.arraycopy(block2, 0, result, processed, block2.length);
    
    System.arraycopy(block1, 0, result, processed + block2.length, pendingLength - blockSize);
    
    return result;
  }
  

  @Override
  public byte[] doFinal(byte[] source, int pos, int count)
    throws Exception
  {
    if (pos + count > source.length) {
      throw new Exception("Offset and length combination goes beyond bounds of array.");
    }
    
    // Streaming output has the same length as the input and is never padded.
    if (streaming) {
      byte[] outgoing = new byte[count];
      processStream(source, pos, count, outgoing, 0);
      return outgoing;
    }
    
    if (mode == 5) {
      return finalizeBlock(source, pos, count);
    }
    // If extraBytes is 0, remainder becomes blockSize and a whole block of padding is added. With
    // blockSize 16 and count 20: remainder 12, padded to 32 bytes, last byte 12.
    int extraBytes = count % blockSize;
    if (mode != 3) {
      if ((extraBytes > 0) && (padding == 1) && (mode != 4) && (mode != 6))
      {
        throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
      }
      
      if (padding != 1) {
        int remainder = blockSize - extraBytes;
        if (remainder > 0)
        {
          byte[] copy = new byte[count + remainder];
          
          System.arraycopy(source, pos, copy, 0, count);
          
          // The data now starts at index 0 of the padded copy.
          pos = 0;
          
          byte fillValue = 0;
          switch (padding) {
          case 2: 
          case 4: 
          case 5: 
            fillValue = (byte)remainder;
          }
          
          byte[] randomBytes = null;
          if (padding == 5) {
            if (!CryptoConfiguration.allowWeakAlgorithms) {
              throw new ServiceException(702, "ISO10126 is deprecated.");
            }
            randomBytes = CryptoUtil.randomBytes(blockSize);
          }
          // The last byte is always remainder (or 0 for unlisted padding types). For padding 4 the
          // other bytes are zero, and for padding 5 they are random.
          for (int j = count; j < count + remainder; j++) {
            byte paddingValue = fillValue;
            if (j < count + remainder - 1) {
              if (padding == 4)
                paddingValue = 0;
              if (padding == 5) {
                paddingValue = randomBytes[(j % blockSize)];
              }
            }
            copy[j] = paddingValue;
          }
          
          source = copy;
          count += remainder;
        }
      }
    }
    
    byte[] outputBuffer = new byte[count];
    
    processBlocks(source, pos, count, outputBuffer, 0);
    
    return outputBuffer;
  }
}
