/*
 * Holds the feature switches as immutable fields, each set once by the constructor.
 */
package app.shell;

/** The app configuration's {@code features} section. */
public final class FeatureFlags {
    public final boolean camera;
    public final boolean microphone;
    public final boolean geolocation;
    public final boolean notifications;
    public final boolean allowDownloads;
    public final boolean autoplayMedia;
    public final boolean hapticFeedback;
    public final boolean copyAllowed;
    /**
     * Stored as given and never checked here, so it may be null.
     */
    public final String bridgeMode;

    /**
     * Several parameter names differ from the fields they fill, for example downloads sets
     * allowDownloads and allowCopy sets copyAllowed, so callers must pass the values in this exact
     * order.
     */
    public FeatureFlags(boolean camera, boolean microphone, boolean geolocation, boolean notifications,
            boolean downloads, boolean mediaAutoplay, boolean haptics, boolean allowCopy, String bridgeMode) {
        this.camera = camera;
        this.microphone = microphone;
        this.geolocation = geolocation;
        this.notifications = notifications;
        this.allowDownloads = downloads;
        this.autoplayMedia = mediaAutoplay;
        this.hapticFeedback = haptics;
        this.copyAllowed = allowCopy;
        this.bridgeMode = bridgeMode;
    }
}
