package app.bridge;

/**
 * The bridge's clock; its single method (SystemClock.elapsedRealtime) is inlined at every use.
 */
public final class ElapsedClock {
}
