/*
 * Successful call outcome carrying the JSON object a handler filled.
 */
package app.bridge;

import org.json.JSONObject;

public final class DataResult extends BridgeResult {
    public final JSONObject data;

    public DataResult(JSONObject data) {
        super();
        this.data = data;
    }
}
