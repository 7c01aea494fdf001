/*
 * Names five throttling strategies; the constants carry no behaviour of their own.
 */
package app.bridge;

public enum ThrottleMode {
    NONE,
    LATEST_WINS,
    TRAILING_DEBOUNCE,
    DROP_UNCHANGED,
    CALLER_THROTTLED
}
