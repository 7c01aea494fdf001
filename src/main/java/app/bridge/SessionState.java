package app.bridge;

import java.security.SecureRandom;

/**
 * Session state: the counter that marks the current session, a nonce and a token.
 */
public final class SessionState {
    public static final SecureRandom RANDOM = new SecureRandom();
    /**
     * PendingCall compares its generation against this value. It is volatile so pool threads see
     * updates.
     */
    public volatile int sessionCounter;
    public volatile String nonce;
    public volatile String token;
}
