package app.bridge;

import org.json.JSONObject;

public final class ErrorResult extends BridgeResult {
    public final ErrorCode error;
    public final JSONObject data;
    public final String message;

    public ErrorResult(ErrorCode errorCode, String message, JSONObject jSONObject) {
        super();
        this.error = errorCode;
        this.message = message;
        this.data = jSONObject;
    }
}
