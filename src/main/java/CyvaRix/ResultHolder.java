/*
 * Reads a string and then bytes from one tagged ProtoReader section, entering and leaving around
 * them.
 */
package CyvaRix;

class ResultHolder
{
    public String text = "";

    public byte[] rawBytes = CryptoConfiguration.emptyBytes;

    public void readFrom( ProtoReader source, int tag )
    {
        source.enter( tag );
        text = source.readString();
        rawBytes = source.readBytes();
        source.leave();
    }
}
