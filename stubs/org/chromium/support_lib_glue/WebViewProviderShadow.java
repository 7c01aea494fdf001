// Stand-in: a Robolectric shadow of WebView through which the app finds the stand-in provider (Robolectric answers null); tests only.
package org.chromium.support_lib_glue;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebViewProviderShadow extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        // Unlike Android's provider loader, this gives the test class path's loader.
        return SupportLibReflectionUtil.class.getClassLoader();
    }
}
