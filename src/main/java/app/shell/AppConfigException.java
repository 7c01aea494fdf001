package app.shell;

/** The app configuration cannot be used; the message is what the error panel shows. */
public final class AppConfigException extends RuntimeException {

    public AppConfigException(String message) {
        super(message);
    }

    public AppConfigException(String message, int mask) {
        super(message);
    }
}
