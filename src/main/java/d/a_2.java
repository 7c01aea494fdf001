// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package d;

import android.content.Context;

import java.net.URLConnection;

/** Opens the app's assets for the bundled-content loader and guesses their MIME types. */
public final class a_2 {
    public final Context a;

    public a_2(Context context) {
        this.a = context;
    }

    public static String b(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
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
