package CyvaRix;

class ResultHolder
{
    public String text = "";

    public byte[] rawBytes = CryptoConfiguration.emptyBytes;

    public void readFrom( ProtoReader source, int limit )
    {
        source.pushLimit( limit );
        text = source.readString();
        rawBytes = source.readBytes();
        source.popLimit();
    }
}
