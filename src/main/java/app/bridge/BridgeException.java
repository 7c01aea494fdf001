/*
 * Checked exception that pairs a bridge error code with a non-null message; the message is kept in
 * its own field, and getMessage returns it.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class BridgeException extends Exception {

    public final String code;
    public final String message;

    public BridgeException(String code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
