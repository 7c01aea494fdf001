// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebSettings;

public final class s {
    public static Uri c() {
        return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    public static void i(WebSettings settings) {
        settings.setForceDark(0);
    }
}
