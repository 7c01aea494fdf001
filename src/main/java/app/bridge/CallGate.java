package app.bridge;

/**
 * Marks which call, if any, currently holds the gate.
 */
public final class CallGate {
    /**
     * Only meaningful while inUse is true; it names the call that holds the gate.
     */
    public long callId;
    public boolean inUse;
}
