package CyvaRix;

import java.util.ArrayList;
import java.util.List;

// A DER element as a tree: expand() reads the children of a constructed element (a primitive one has none),
// decode() the whole tree below it. rawBytes is the element's encoding.
class Asn1Reader {
    public final byte[] rawBytes;
    private final int tag;
    private final byte[] content;
    private List<Asn1Reader> children;

    public Asn1Reader(byte[] encoded) {
        rawBytes = encoded;
        ProtoReader r = new ProtoReader(encoded);
        tag = r.peekTag();
        content = (tag & 0x20) != 0 ? contentOf(r) : r.readBytes();
    }

    private static byte[] contentOf(ProtoReader r) {
        r.enter(-1);
        return r.readContent();
    }

    public void expand() {
        if (children == null) {
            children = new ArrayList<>();
            if ((tag & 0x20) != 0) {
                ProtoReader r = new ProtoReader(content);
                while (r.hasMore()) {
                    children.add(new Asn1Reader(r.readElement()));
                }
            }
        }
    }

    public void decode() {
        expand();
        for (Asn1Reader child : children) {
            child.decode();
        }
    }

    public int count() {
        expand();
        return children.size();
    }

    public Asn1Reader get(int index) {
        expand();
        if (index >= children.size()) {
            throw new ServiceException(447, "No more data.");
        }
        return children.get(index);
    }

    public byte[] getEncoded() {
        return rawBytes;
    }

    // The content octets.
    public byte[] getBytes() {
        return content;
    }

    public int getInt() {
        return new ProtoReader(rawBytes).readInt();
    }

    public String getOid() {
        return new ProtoReader(rawBytes).readObjectIdentifier();
    }
}
