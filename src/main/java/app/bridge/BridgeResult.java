package app.bridge;

/**
 * The outcome of a call: data or an error.
 */
public abstract class BridgeResult {
}
