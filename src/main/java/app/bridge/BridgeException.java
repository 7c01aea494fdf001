package app.bridge;

import p0.Intrinsics;

public final class BridgeException extends Exception {

    public final String code;
    public final String message;

    public BridgeException(String code, String message) {
        super(message);
        Intrinsics.e(message, "message");
        this.code = code;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
