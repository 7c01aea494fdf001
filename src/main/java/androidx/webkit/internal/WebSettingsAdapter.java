// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit.internal;

import android.webkit.WebSettings;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;

/** The WebView provider's settings object for a WebSettings: dark-mode switches. */
public final class WebSettingsAdapter {
    public final InvocationHandler boundaryInterface;

    public WebSettingsAdapter(InvocationHandler settings) {
        this.boundaryInterface = settings;
    }

    /**
     * Converts the platform WebSettings into the provider's settings object through the factory's
     * converter. Reflective failures become an unchecked RuntimeException.
     */
    public static WebSettingsAdapter getAdapter(WebSettings settings) {
        try {
            InvocationHandler converter = (InvocationHandler) WebShellUtils.callBoundary(WebShellUtils.getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "getWebkitToCompatConverter", new Class[0], new Object[0]);
            return new WebSettingsAdapter((InvocationHandler) WebShellUtils.callBoundary(converter, "WebkitToCompatConverterBoundaryInterface", "convertSettings", new Class[]{WebSettings.class}, new Object[]{settings}));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Keeps the page's own colours: no algorithmic darkening. */
    public final void disallowAlgorithmicDarkening() {
        // The parameter type is the primitive boolean, so the reflective lookup needs
        // boolean.class, not Boolean.class.
        WebShellUtils.callBoundary(this.boundaryInterface, "WebSettingsBoundaryInterface", "setAlgorithmicDarkeningAllowed", new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
    }

    /** Keeps the page's own colours: force dark off. */
    public final void setForceDarkOff() {
        // The parameter is the primitive int, so the lookup uses int.class while the value is
        // passed boxed.
        WebShellUtils.callBoundary(this.boundaryInterface, "WebSettingsBoundaryInterface", "setForceDark", new Class[]{int.class}, new Object[]{Integer.valueOf(0)});
    }
}
