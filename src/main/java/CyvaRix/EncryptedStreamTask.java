package CyvaRix;

final class EncryptedStreamTask extends StreamTask
{
    private EncryptedStreamDescriptor encryptedStreamDescr;

    private EncryptionEngine encryptedStream;

    @Override
    public long getLength()
    {
        return -1L;
    }

    public EncryptedStreamTask(EncryptedStreamDescriptor encryptedStreamDescription, StreamContext encryptedStreamComplete)
    {
        super(encryptedStreamComplete);
        this.encryptedStreamDescr = encryptedStreamDescription;
        this.encryptedStream = new EncryptionEngine();
    }

    @Override
    public void execute() throws RuntimeException
    {
        byte[] encrypted = new byte[0];
        try
        {
            encrypted = StreamEncryptor.encrypt(this.encryptedStream, context.getSettings(), this.encryptedStreamDescr.getContent(), this.encryptedStreamDescr.getParameters(), false);
        }
        catch (Exception e)
        {
            throw new RuntimeException(ErrorMessages.describe(e), e);
        }
        context.getSink().write(encrypted, 0, encrypted.length);
    }
}
