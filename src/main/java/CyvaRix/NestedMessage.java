/*
 * Message with tag 48 whose body, after the base parse, is unwrapped three levels deep through
 * untagged decodes; the innermost content is kept as text.
 */
package CyvaRix;

class NestedMessage extends MessageBase {

    public String text = "";

    public NestedMessage() { 
        tag = 48;
    }

    @Override
    protected int parseBody(byte[] data, int offset) { 
        int result = super.parseBody(data, offset);


        // Each level decodes the previous level's content, so the text comes from the third nested
        // element.
        final MessageBase mb = new MessageBase();
        mb.setTagged(false);
        mb.decode(content);

        final MessageBase mb2 = new MessageBase();
        mb2.setTagged(false);
        mb2.decode(mb.content);

        final MessageBase mb3 = new MessageBase();
        mb3.setTagged(false);
        mb3.decode(mb2.content);

        final byte[] bb = mb3.content;
        final String encoding = "ISO-8859-1";

        try
        {
            // ISO-8859-1 maps each byte to one character; a failure leaves the text empty, and the
            // base parse result is returned unchanged.
            text = new String(bb, encoding);
        } catch (Exception e)
        {
            text = "";
        }

        return result;
    }
}
