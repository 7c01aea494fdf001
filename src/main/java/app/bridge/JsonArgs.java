/*
 * Reads typed arguments from a call's JSON object, treating a missing key and a JSON null alike as
 * absent. Strings must really be strings, and the required ones must also be non-empty. Numbers
 * outside a range are clamped, not rejected. A wrong type throws BridgeException carrying the key.
 */
package app.bridge;

import java.util.Set;

import org.json.JSONObject;

/**
 * A call's arguments; every bad argument throws BridgeException(argument name, message).
 */
public final class JsonArgs {
    public final JSONObject json;

    public JsonArgs(JSONObject json) {
        this.json = json;
    }

    public final boolean has(String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so an explicit null falls
        // back to the default.
        return this.json.has(key) && !this.json.isNull(key);
    }

    public final String optString(String key) {
        Object value = this.json.opt(key);
        // Nothing is converted: a number such as 5 yields null here.
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    public final String requireString(String key) throws BridgeException {
        String value = optString(key);
        // An empty string counts as missing.
        if (value == null || value.length() == 0) {
            throw new BridgeException(key, "\"" + key + "\" must be a non-empty string.");
        }
        return value;
    }

    public final boolean requireBoolean(String key) throws BridgeException {
        // Absent or null yields false rather than an error.
        if (!has(key)) {
            return false;
        }
        Object value = this.json.opt(key);
        if (!(value instanceof Boolean)) {
            throw new BridgeException(key, "\"" + key + "\" must be true or false.");
        }
        return (Boolean) value;
    }

    public final long coerceLong(String key, long def, long min, long max) throws BridgeException {
        if (!has(key)) {
            return def;
        }
        Object value = this.json.opt(key);
        if (!(value instanceof Number)) {
            throw new BridgeException(key, "\"" + key + "\" must be a number.");
        }
        double d = ((Number) value).doubleValue();
        // NaN passes the Number check, so it is refused here.
        if (Double.isNaN(d)) {
            throw new BridgeException(key, "\"" + key + "\" must be a number.");
        }
        // longValue truncates toward zero before clamping. With min 1 and max 10, a value of 42
        // gives 10, and -3.5 becomes -3 and then 1.
        long l = ((Number) value).longValue();
        if (l < min) {
            return min;
        }
        if (l > max) {
            return max;
        }
        return l;
    }

    public final int coerceInt(String key, int def, int min, int max) throws BridgeException {
        // The result is def or lies in [min, max], all ints, so the cast keeps the value.
        return (int) coerceLong(key, def, min, max);
    }

    public final String requireOneOf(String key, Set choices) throws BridgeException {
        String value = optString(key);
        if (value == null || !choices.contains(value)) {
            throw new BridgeException(key, "\"" + key + "\" must be one of " + choices + ".");
        }
        return value;
    }

    public final String optOneOf(String key, Set choices, String def) throws BridgeException {
        // An absent key returns def without checking it against choices, while a present but
        // unlisted value throws.
        if (!has(key)) {
            return def;
        }
        return requireOneOf(key, choices);
    }
}
