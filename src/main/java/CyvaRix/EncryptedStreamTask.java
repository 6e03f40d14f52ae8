package CyvaRix;

final class EncryptedStreamTask extends Response
{
    private EncryptedStreamDescriptor encryptedStreamDescr;

    private EncryptionEngine encryptedStream;

    @Override
    public long getResultCount()
    {
        return -1L;
    }

    public EncryptedStreamTask(EncryptedStreamDescriptor encryptedStreamDescription, ServerSession encryptedStreamComplete)
    {
        super(encryptedStreamComplete);
        this.encryptedStreamDescr = encryptedStreamDescription;
        this.encryptedStream = new EncryptionEngine();
    }

    @Override
    public void emit() throws RuntimeException
    {
        byte[] encrypted = new byte[0];
        try
        {
            encrypted = StreamEncryptor.encrypt(this.encryptedStream, connection.getSettings(), this.encryptedStreamDescr.getContent(), this.encryptedStreamDescr.getParameters(), false);
        }
        catch (Exception e)
        {
            throw new RuntimeException(ErrorText.of(e), e);
        }
        connection.getOutput().write(encrypted, 0, encrypted.length);
    }
}
