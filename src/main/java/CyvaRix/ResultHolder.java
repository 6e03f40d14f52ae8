package CyvaRix;

class ResultHolder
{
    public String text = "";

    public byte[] rawBytes = CryptoConfiguration.emptyBytes;

    public void readFrom( ProtoReader source, int limit )
    {
        source.enter( limit );
        text = source.readString();
        rawBytes = source.readBytes();
        source.leave();
    }
}
