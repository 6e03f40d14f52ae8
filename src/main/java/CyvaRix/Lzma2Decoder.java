package CyvaRix;

class Lzma2Decoder extends Lzma2Coder {
    public Lzma2Decoder() {
        super(false);
    }
}
