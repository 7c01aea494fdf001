/*
 * Immutable parsed bridge message: call id, method name, JSON payload, token and a generation that
 * may be null because it is a boxed Integer.
 */
package app.bridge;

import org.json.JSONObject;

public final class BridgeMessage extends ParsedMessage {
    public final String callId;
    public final String method;
    public final JSONObject payload;
    public final String token;
    public final Integer generation;

    public BridgeMessage(String callId, String method, JSONObject payload, String token, Integer generation) {
        this.callId = callId;
        this.method = method;
        this.payload = payload;
        this.token = token;
        this.generation = generation;
    }
}
