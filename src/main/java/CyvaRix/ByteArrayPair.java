package CyvaRix;

/**
 * This is a tuple holding two byte arrays or nulls.
 * 
 */
class ByteArrayPair {
    
    /** The primary array. */
    public byte[] primary;
    
    /** The secondary array. */
    public byte[] secondary;
}
