/*
 * Failed call outcome: an error code, a readable message and optional JSON detail, which fail
 * passes as null.
 */
package app.bridge;

import org.json.JSONObject;

public final class ErrorResult extends BridgeResult {
    public final ErrorCode code;
    public final JSONObject detail;
    public final String message;

    public ErrorResult(ErrorCode code, String message, JSONObject detail) {
        super();
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
