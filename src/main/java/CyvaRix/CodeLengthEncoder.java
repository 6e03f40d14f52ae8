package CyvaRix;

class CodeLengthEncoder extends HuffmanTree {
    
    byte[] symbols;
    int[] extras;
    int[] extraBits;
    
    int count = 0;
    
    public CodeLengthEncoder(int size, int maxLength) {
        super(size, maxLength);
        this.count = 0;
    }
    
    private int countRepeats(int symbol, int pos, int maxRepeat) {
        int count = 0;
        while (pos < codeLengths.length && count < maxRepeat && codeLengths[pos++] == symbol) {
            ++count;
        }
        return count;
    }
    
    public void encode() {
        int i = 0;
        symbols = new byte[codeLengths.length];
        extras = new int[codeLengths.length];
        extraBits = new int[codeLengths.length];
        
        while (i < codeLengths.length) {
            if (codeLengths[i] == 0) {
                int count = 1 + countRepeats(0, i + 1, 137);
                if (i + count == codeLengths.length) {
                    if (this.count == 0)
                        symbols[this.count++] = 0;
                    break;
                } if (count >= 11) {
                    extraBits[this.count] = 7;
                    extras[this.count] = count - 11;
                    symbols[this.count++] = 18;
                    i += count;
                } else if (count >= 3) {
                    extraBits[this.count] = 3;
                    extras[this.count] = count - 3;
                    symbols[this.count++] = 17;
                    i += count;
                } else {
                    symbols[this.count++] = 0;
                    i += 1;
                }
            } else {
                int count = 1 + countRepeats(codeLengths[i], i + 1, 6);
                symbols[this.count++] = codeLengths[i];
                i += 1;
                
                if (count >= 4) {
                    extras[this.count] = (byte) (count - 4);
                    extraBits[this.count] = 2;
                    symbols[this.count++] = 16;
                    i += count - 1;
                }
            }
        }
    }
    
    public void writeTo(BitWriter bitWriter, HuffmanTree tree) {
        tree.writeTree(bitWriter);
        for (int i = 0; i < count; ++i) {
            tree.writeSymbol(symbols[i]);
            if (symbols[i] > 15) {
                bitWriter.writeBits(extras[i], extraBits[i]);
            }
        }
    }
    
    public void countSymbols(HuffmanTree codeLengthTree) {
        for (int i = 0; i < count; i++) {
            codeLengthTree.frequencies[symbols[i]]++;
        }
    }
}
