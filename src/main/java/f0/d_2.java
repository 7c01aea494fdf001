// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package f0;

import android.webkit.WebView;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;
import java.util.Set;

/** WebView provider calls for one WebView: the bridge's message listener and its document-start script. */
public final class d_2 {

    public static InvocationHandler c(WebView webView) {
        try {
            return (InvocationHandler) WebShellUtils.callBoundary(WebShellUtils.getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "createWebView", new Class[]{WebView.class}, new Object[]{webView});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers the listener (a boundary InvocationHandler) as {@code __oa2wPort} for the origin rules. */
    public static void b(WebView webView, Set origins, Object listener) {
        WebShellUtils.callBoundary(c(webView), "WebViewProviderBoundaryInterface", "addWebMessageListener", new Class[]{String.class, String[].class, InvocationHandler.class}, new Object[]{"__oa2wPort", (String[]) origins.toArray(new String[0]), (InvocationHandler) listener});
    }

    /** Adds a script run at document start on the origin rules; returns its handle (removable). */
    public static Object a(WebView webView, String script, Set origins) {
        return WebShellUtils.callBoundary(c(webView), "WebViewProviderBoundaryInterface", "addDocumentStartJavaScript", new Class[]{String.class, String[].class}, new Object[]{script, (String[]) origins.toArray(new String[0])});
    }
}
