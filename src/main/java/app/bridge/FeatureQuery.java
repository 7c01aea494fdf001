/*
 * Immutable description of one queryable feature; a defaults bitmask decides which constructor
 * arguments are replaced by fallbacks.
 */
package app.bridge;

public final class FeatureQuery {
    public final String name;
    public final ExecutionMode executionMode;
    public final String feature;
    public final String permission;
    public final int minSdk;
    public final String systemFeature;
    public final CallGate gate;
    public final long timeoutMs;

    public FeatureQuery(String name, ExecutionMode executionMode, String feature, String permission, CallGate gate, long timeoutMs, int defaults) {
        // Bit 8 clears permission, bit 32 clears systemFeature (otherwise
        // "android.hardware.camera.any"), bit 64 clears gate and bit 128 forces a 15000 ms
        // timeout. Example: defaults 136 (8 + 128) keeps gate, sets permission to null and
        // timeoutMs to 15000.
        String effectivePermission = (defaults & 8) != 0 ? null : permission;
        String systemFeature = (defaults & 32) != 0 ? null : "android.hardware.camera.any";
        CallGate effectiveGate = (defaults & 64) != 0 ? null : gate;
        long effectiveTimeoutMs = (defaults & 128) != 0 ? 15000L : timeoutMs;
        this.name = name;
        this.executionMode = executionMode;
        this.feature = feature;
        this.permission = effectivePermission;
        // minSdk is 0 whatever the arguments.
        this.minSdk = 0;
        this.systemFeature = systemFeature;
        this.gate = effectiveGate;
        this.timeoutMs = effectiveTimeoutMs;
    }
}
