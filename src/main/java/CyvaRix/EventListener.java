package CyvaRix;

// Receives the events of SqlStatementWrapper; each does nothing unless implemented.
public interface EventListener extends ProtocolListener {
}
