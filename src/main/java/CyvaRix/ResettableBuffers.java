/*
 * Bundles nine byte buffers, a token table and a dirty flag as public state for callers to share.
 * reset empties every buffer and the table and clears dirty. The constructor calls reset, so a new
 * instance starts empty and clean.
 */
package CyvaRix;

class ResettableBuffers extends Resettable {

    public ByteArrays firstBuffer;
    public ByteArrays secondBuffer;
    public ByteArrays thirdBuffer;
    public ByteArrays fourthBuffer;
    public ByteArrays fifthBuffer;
    public ByteArrays sixthBuffer;
    public ByteArrays seventhBuffer;
    public ByteArrays eighthBuffer;
    public ByteArrays ninthBuffer;
    public TokenTable tokenTable;
    /**
     * Cleared by reset; nothing in this class ever sets it to true.
     */
    public boolean dirty;

    public ResettableBuffers() {
        firstBuffer = new ByteArrays();
        secondBuffer = new ByteArrays();
        thirdBuffer = new ByteArrays();
        fourthBuffer = new ByteArrays();
        fifthBuffer = new ByteArrays();
        sixthBuffer = new ByteArrays();
        seventhBuffer = new ByteArrays();
        eighthBuffer = new ByteArrays();
        ninthBuffer = new ByteArrays();
        tokenTable = new TokenTable();
        // Callers can reuse one instance by calling reset instead of allocating new buffers.
        reset();
    }

    @Override
    public void reset() {
        firstBuffer.clear();
        secondBuffer.clear();
        thirdBuffer.clear();
        fourthBuffer.clear();
        fifthBuffer.clear();
        sixthBuffer.clear();
        seventhBuffer.clear();
        eighthBuffer.clear();
        ninthBuffer.clear();
        tokenTable.clear();
        dirty = false;
    }
}
