/*
 * Pairs a throttle mode with a delay in milliseconds, both fixed at construction.
 */
package app.bridge;

public final class ThrottlePolicy {
    public final ThrottleMode mode;
    public final long delayMillis;

    public ThrottlePolicy(ThrottleMode mode, long delayMillis) {
        this.mode = mode;
        this.delayMillis = delayMillis;
    }
}
