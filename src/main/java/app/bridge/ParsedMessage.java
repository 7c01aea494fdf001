package app.bridge;

/**
 * A parsed page message: the hello (ActivityHooks) or a call (BridgeMessage).
 */
public abstract class ParsedMessage {
}
