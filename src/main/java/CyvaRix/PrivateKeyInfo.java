package CyvaRix;

// A PKCS#8 PrivateKeyInfo: SEQUENCE { version, privateKeyAlgorithm AlgorithmIdentifier, privateKey, ... }.
class PrivateKeyInfo {
    public AlgorithmId privateKeyAlgorithm = new AlgorithmId();
    private byte[] encoded = CryptoConfiguration.emptyBytes;

    public void decode(byte[] data) {
        ProtoReader r = new ProtoReader(data);
        encoded = r.readElement();
        r = new ProtoReader(encoded);
        r.enter(0x30);
        r.readInt();
        privateKeyAlgorithm.decode(r.readElement());
    }

    public byte[] getEncoded() {
        return encoded;
    }
}
