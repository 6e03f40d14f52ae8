package CyvaRix;

class ResettableBuffers extends Resettable {

    public ChunkBuffer firstBuffer;
    public ChunkBuffer secondBuffer;
    public ChunkBuffer thirdBuffer;
    public ChunkBuffer fourthBuffer;
    public ChunkBuffer fifthBuffer;
    public ChunkBuffer sixthBuffer;
    public ChunkBuffer seventhBuffer;
    public ChunkBuffer eighthBuffer;
    public ChunkBuffer ninthBuffer;
    public TokenTable tokenTable;
    public boolean dirty;

    public ResettableBuffers() {
        firstBuffer = new ChunkBuffer();
        secondBuffer = new ChunkBuffer();
        thirdBuffer = new ChunkBuffer();
        fourthBuffer = new ChunkBuffer();
        fifthBuffer = new ChunkBuffer();
        sixthBuffer = new ChunkBuffer();
        seventhBuffer = new ChunkBuffer();
        eighthBuffer = new ChunkBuffer();
        ninthBuffer = new ChunkBuffer();
        tokenTable = new TokenTable();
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
        tokenTable.clear();
        dirty = false;
    }
}
