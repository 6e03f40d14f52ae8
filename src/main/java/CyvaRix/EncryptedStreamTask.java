/*
 * A response task that, when emitted, encrypts a stream's content and parameters with the
 * session's settings and writes the encrypted bytes to the session's output. It reports a result
 * count of -1.
 */
package CyvaRix;

final class EncryptedStreamTask extends Response
{
    private EncryptedStreamDescriptor encryptedStreamDescr;

    private EncryptionEngine engine;

    @Override
    public long getResultCount()
    {
        return -1L;
    }

    public EncryptedStreamTask(EncryptedStreamDescriptor encryptedStreamDescription, ServerSession connection)
    {
        super(connection);
        this.encryptedStreamDescr = encryptedStreamDescription;
        // A new engine is made for each task, so no engine state is shared between tasks.
        this.engine = new EncryptionEngine();
    }

    @Override
    public void emit() throws RuntimeException
    {
        byte[] encrypted = new byte[0];
        try
        {
            encrypted = StreamEncryptor.encrypt(this.engine, connection.getSettings(), this.encryptedStreamDescr.getContent(), this.encryptedStreamDescr.getParameters(), false);
        }
        catch (Exception e)
        {
            // Any failure during encryption is rethrown as a RuntimeException whose message comes
            // from ErrorText, and in that case nothing is written to the output.
            throw new RuntimeException(ErrorText.of(e), e);
        }
        // The whole encrypted array is written in a single call.
        connection.getOutput().write(encrypted, 0, encrypted.length);
    }
}
