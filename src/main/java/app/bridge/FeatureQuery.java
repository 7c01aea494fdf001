package app.bridge;

public final class FeatureQuery {
    public final String name;
    public final ExecutionMode options;
    public final String type;
    public final String deviceId;
    public final int mode;
    public final String feature;
    public final CallGate filter;
    public final long timeoutMs;

    public FeatureQuery(String name, ExecutionMode options, String type, String deviceId, CallGate filter, long timeoutMs, int i) {
        String deviceId2 = (i & 8) != 0 ? null : deviceId;
        String feature = (i & 32) != 0 ? null : "android.hardware.camera.any";
        CallGate filter2 = (i & 64) != 0 ? null : filter;
        long timeoutMs2 = (i & 128) != 0 ? 15000L : timeoutMs;
        this.name = name;
        this.options = options;
        this.type = type;
        this.deviceId = deviceId2;
        this.mode = 0;
        this.feature = feature;
        this.filter = filter2;
        this.timeoutMs = timeoutMs2;
    }
}
