/*
 * Shared throttle settings plus the times of the last accepted fix and the last accepted GPS fix.
 */
package app.bridge3;

public final class ThrottleState {

    public final boolean throttleEnabled;
    public final long minIntervalMs;
    public long lastFixTime;
    public long lastGpsTime;

    public ThrottleState(boolean throttleEnabled, long minIntervalMs) {
        this.throttleEnabled = throttleEnabled;
        this.minIntervalMs = minIntervalMs;
        // Long.MIN_VALUE marks that no fix has been seen, so the first fix passes the time check.
        this.lastFixTime = Long.MIN_VALUE;
        this.lastGpsTime = Long.MIN_VALUE;
    }
}
