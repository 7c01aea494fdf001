// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package f0;

import android.webkit.WebSettings;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;

/** The WebView provider's settings object for a WebSettings: dark-mode switches. */
public final class b_2 {
    public final InvocationHandler a;

    public b_2(InvocationHandler settings) {
        this.a = settings;
    }

    public static b_2 a(WebSettings settings) {
        try {
            InvocationHandler converter = (InvocationHandler) WebShellUtils.callBoundary(WebShellUtils.getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "getWebkitToCompatConverter", new Class[0], new Object[0]);
            return new b_2((InvocationHandler) WebShellUtils.callBoundary(converter, "WebkitToCompatConverterBoundaryInterface", "convertSettings", new Class[]{WebSettings.class}, new Object[]{settings}));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Keeps the page's own colours: no algorithmic darkening. */
    public final void e() {
        WebShellUtils.callBoundary(this.a, "WebSettingsBoundaryInterface", "setAlgorithmicDarkeningAllowed", new Class[]{boolean.class}, new Object[]{Boolean.FALSE});
    }

    /** Keeps the page's own colours: force dark off. */
    public final void f() {
        WebShellUtils.callBoundary(this.a, "WebSettingsBoundaryInterface", "setForceDark", new Class[]{int.class}, new Object[]{Integer.valueOf(0)});
    }
}
