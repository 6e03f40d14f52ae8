package CyvaRix;

/**
 * Constants are declared in handshake order. Reordering them changes ordinal() and compareTo
 * results.
 */
enum TlsHandshakeState {
    /**
     * Null State
     */
    IDLE_STATE,
    /**
     * First State
     */
    WAIT_CLIENT_HELLO_STATE,
    /**
     * Second State
     */
    RECV_CLIENT_HELLO_STATE,
    /**
     * Third State
     */
    SENT_SERVER_HELLO_STATE,
    /**
     * Fourth State
     */
    RECV_KEY_CHANGE_STATE,
    /**
     * Fifth State
     */
    HAND_SHAKE_DONE_STAGE
}
