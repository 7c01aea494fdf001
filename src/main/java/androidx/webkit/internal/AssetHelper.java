// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit.internal;

import android.content.Context;

import java.net.URLConnection;

/** Opens the app's assets for the bundled-content loader and guesses their MIME types. */
public final class AssetHelper {
    public final Context context;

    public AssetHelper(Context context) {
        this.context = context;
    }

    public static String guessMimeType(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        // These fallbacks cover names the JDK lookup does not know; for example, a.wasm gives
        // application/wasm. Names that are still unknown, such as data.bin, become text/plain.
        if (mimeType == null) {
            if (path.endsWith(".mjs")) {
                mimeType = "text/javascript";
            } else if (path.endsWith(".wasm")) {
                mimeType = "application/wasm";
            } else if (path.endsWith(".svgz")) {
                mimeType = "image/svg+xml";
            }
        }
        return mimeType == null ? "text/plain" : mimeType;
    }
}
