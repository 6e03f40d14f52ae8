/*
 * Block cipher mode that expands the key once, in the constructor, into an 18-entry key state and
 * four 256-entry tables through BlowfishCore. Each processBlock call then passes inputBuffer
 * together with those tables to BlowfishCore.encryptBlock.
 */
package CyvaRix;

class CipherStreamWrapper extends AbstractCipherMode {
    private int[] keyState = new int[18];
    private int[] sbox1 = new int[256];
    private int[] sbox2 = new int[256];
    private int[] sbox3 = new int[256];
    private int[] sbox4 = new int[256];

    CipherStreamWrapper(byte[] key, byte[] iv, int mode, int padding, int wordSize) {
        super(iv, 8, 8, mode, padding, wordSize);

        //key expansion process
        BlowfishCore.expandKey(key, this.keyState, this.sbox1, this.sbox2, this.sbox3, this.sbox4);

        this.ready = true;
        this.finished = true;
    }

    @Override
    protected void processBlock() throws Exception {
        BlowfishCore.encryptBlock(inputBuffer, keyState, sbox1, sbox2, sbox3, sbox4);
    }
}
