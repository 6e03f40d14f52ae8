package CyvaRix;

class Lzma2Encoder extends Lzma2Coder {
    public Lzma2Encoder() {
        super(true);
    }
}
