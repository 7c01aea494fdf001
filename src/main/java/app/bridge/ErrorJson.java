/*
 * Builds the JSON text of an error reply and holds the default ElapsedClock that
 * SubscriptionManager uses.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorJson {
    public static final ElapsedClock DEFAULT_CLOCK = new ElapsedClock();

    public static String buildError(String id, ErrorCode code, String message, JSONObject detail) throws JSONException {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(message, "message");
        JSONObject e = new JSONObject()
                .put("code", code.code)
                .put("message", message);
        // With a null detail, the detail key is left out of e entirely.
        if (detail != null) e.put("detail", detail);
        // Example: id "7", message "no" and a null detail give
        // {"v":1,"id":"7","ok":false,"e":{"code":…,"message":"no"}}, with code taken from
        // code.code.
        return new JSONObject()
                .put("v", 1).put("id", id).put("ok", false).put("e", e)
                .toString();
    }

}
