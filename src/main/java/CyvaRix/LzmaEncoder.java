package CyvaRix;

class LzmaEncoder extends LzmaCoder {
    public LzmaEncoder() {
        super(true);
    }
}
