package app.bridge;

/**
 * A route: the method's descriptor and the handler that answers it.
 */
public final class RegisteredStream {
    public final FeatureQuery descriptor;
    public final MessageHandler handler;

    public RegisteredStream(FeatureQuery descriptor, MessageHandler handler) {
        this.descriptor = descriptor;
        this.handler = handler;
    }
}
