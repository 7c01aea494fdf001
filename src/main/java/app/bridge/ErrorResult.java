package app.bridge;

import org.json.JSONObject;

public final class ErrorResult extends BridgeResult {
    public final ErrorCode error;
    public final JSONObject data;
    public final String message;

    public ErrorResult(ErrorCode error, String message, JSONObject data) {
        super();
        this.error = error;
        this.message = message;
        this.data = data;
    }
}
