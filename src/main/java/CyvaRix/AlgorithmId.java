package CyvaRix;

// An AlgorithmIdentifier: SEQUENCE { algorithm OID, parameters ANY OPTIONAL }.
class AlgorithmId {
    public ObjectId algorithm = new ObjectId("");
    public Asn1Part parameters = new Asn1Part();

    public void decode(byte[] encoded) {
        ProtoReader r = new ProtoReader(encoded);
        r.enter(0x30);
        algorithm = new ObjectId(r.readObjectIdentifier());
        parameters = new Asn1Part();
        if (r.hasMore()) {
            parameters.read(r);
        }
        r.leave();
    }
}
