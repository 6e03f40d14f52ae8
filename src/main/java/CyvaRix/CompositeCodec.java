/*
 * Encodes the envelope and then the body into one temporary buffer and writes the finished bytes
 * to the caller's buffer as a single block; decoding reads them in the same order.
 */
package CyvaRix;

/** Codec that chains an envelope codec and a body codec. */

class CompositeCodec extends BaseCodec {

    BaseCodec envelope = new BaseCodec();
    BaseCodec body = new BaseCodec();

    public CompositeCodec() {
        tag = 48;
    }

    @Override
    public void encode(OutputBuffer oa)
            throws ServiceException
    {
        OutputBuffer x = new OutputBuffer();
        envelope.encode(x);
        body.encode(x);
        x.finish();
        oa.write(x.toByteArray());
    }

    @Override
    protected int decodeContent(byte b[], int offset) {
        int position = envelope.decode(b, offset);
        // An incomplete envelope stops decoding before the body and returns the position reached.
        if (!envelope.complete)
            return position;
        position = this.body.decode(b, position);
        if (!this.body.complete)
            return position;
        else
            return decodeTrailer(b, position);
    }
}
