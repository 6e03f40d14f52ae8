package CyvaRix;

/**
 * Abstract subclass of CipherBase that adds no members of its own.
 */
public abstract class ProtocolBase extends CipherBase {
}
