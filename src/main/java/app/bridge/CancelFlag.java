package app.bridge;

/**
 * Channel state: whether the page channel is the web-message listener (else the JavaScript interface).
 */
public final class CancelFlag {
    public volatile boolean webMessageSupported;
}
