// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit;

import androidx.webkit.internal.AssetHelper;

/** Serves https://appassets.androidplatform.net/ from the handler's assets (http is not served). */
public final class PathMatcher {
    /**
     * The authority and root path are fixed, so every path under this host is passed to the
     * handler.
     */
    public final String authority = "appassets.androidplatform.net";
    public final String path = "/";
    public final AssetHelper handler;

    public PathMatcher(AssetHelper handler) {
        this.handler = handler;
    }
}
