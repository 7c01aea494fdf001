package app.bridge;

import org.json.JSONObject;

public final class BridgeMessage extends ParsedMessage {
    public final String type;
    public final String id;
    public final JSONObject payload;
    public final String token;
    public final Integer generation;

    public BridgeMessage(String type, String id, JSONObject payload, String token, Integer generation) {
        this.type = type;
        this.id = id;
        this.payload = payload;
        this.token = token;
        this.generation = generation;
    }
}
