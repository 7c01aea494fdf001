// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit.internal;

/** The WebView features the shell asks about. */
public final class WebViewFeatureInternal {
    /**
     * Arguments are the feature's name, the key it is matched by (DOCUMENT_START_SCRIPT carries a
     * ":1" suffix) and a number; only FORCE_DARK has a non-zero one.
     */
    public static final ApiFeature ALGORITHMIC_DARKENING = new ApiFeature("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING", 0);
    public static final ApiFeature DOCUMENT_START_SCRIPT = new ApiFeature("DOCUMENT_START_SCRIPT", "DOCUMENT_START_SCRIPT:1", 0);
    public static final ApiFeature FORCE_DARK = new ApiFeature("FORCE_DARK", "FORCE_DARK", 29);
    public static final ApiFeature WEB_MESSAGE_LISTENER = new ApiFeature("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_LISTENER", 0);

    /**
     * Returns rather than throws, so callers write "throw getUnsupportedOperationException()".
     */
    public static UnsupportedOperationException getUnsupportedOperationException() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
