// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit.internal;

import android.os.Build;

import app.shell.web.WebShellUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A WebView feature: supported by the framework from API level {@code minSdk} (0 = never), or by the
 * installed WebView provider when its supported-features list names {@code internalName}.
 */
public final class ApiFeature {
    public static final HashSet ALL = new HashSet();
    public static Set webViewFeatures;

    public final String name;
    public final String internalName;
    public final int minSdk;

    public ApiFeature(String name, String internalName, int minSdk) {
        this.name = name;
        this.internalName = internalName;
        this.minSdk = minSdk;
        // Every instance joins ALL when it is built. There is no equals override, so identical
        // features are kept as separate entries.
        ALL.add(this);
    }

    public final boolean isSupportedByFramework() {
        return this.minSdk > 0 && Build.VERSION.SDK_INT >= this.minSdk;
    }

    public final boolean isSupportedByWebView() {
        Set features = webViewFeatures;
        // The provider's feature list is read once and shared by all instances. A null list caches
        // an empty set, so later checks return false without asking again.
        if (features == null) {
            String[] supported = WebShellUtils.getWebViewProviderFeatures();
            features = supported != null ? new HashSet(Arrays.asList(supported)) : Collections.emptySet();
            webViewFeatures = features;
        }
        return features.contains(this.internalName);
    }
}
