package CyvaRix;

class LzmaDecoder extends LzmaCoder {
    public LzmaDecoder() {
        super(false);
    }
}
