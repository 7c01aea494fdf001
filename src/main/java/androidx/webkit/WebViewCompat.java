// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package androidx.webkit;

import android.net.Uri;
import android.webkit.WebView;

import app.shell.web.WebShellUtils;

import java.lang.reflect.InvocationHandler;
import java.util.Set;

/** WebView provider calls for one WebView: the bridge's message listener and its document-start script. */
public final class WebViewCompat {

    /** Takes the page's messages to the bridge, as the WebView delivers them on the main thread. */
    public interface WebMessageListener {
        void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame, JavaScriptReplyProxy replyProxy);
    }

    /**
     * Returns the provider-side object for this WebView. Reflective failures are rethrown
     * unchecked.
     */
    public static InvocationHandler getProvider(WebView webView) {
        try {
            return (InvocationHandler) WebShellUtils.callBoundary(WebShellUtils.getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "createWebView", new Class[]{WebView.class}, new Object[]{webView});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers the listener as {@code __oa2wPort} for the origin rules, as the provider's WebMessageListenerBoundaryInterface. */
    public static void addWebMessageListener(WebView webView, Set origins, Object listener) {
        WebMessageListener messageListener = (WebMessageListener) listener;
        InvocationHandler boundary = (proxy, method, args) -> {
            // Any other method called on this handler returns an empty String array.
            if (!method.getName().equals("onPostMessage")) {
                return new String[0];
            }
            // The args follow onPostMessage's order: view, message, origin, main-frame flag, reply
            // proxy. The payload is read through the provider.
            String data = (String) WebShellUtils.callBoundary((InvocationHandler) args[1], "WebMessageBoundaryInterface", "getData", new Class[0], new Object[0]);
            messageListener.onPostMessage((WebView) args[0], data, (Uri) args[2], (Boolean) args[3], new JavaScriptReplyProxy((InvocationHandler) args[4]));
            return null;
        };
        // The listener is exposed to scripts under the name __oa2wPort. Origins are copied in the
        // set's iteration order.
        WebShellUtils.callBoundary(getProvider(webView), "WebViewProviderBoundaryInterface", "addWebMessageListener", new Class[]{String.class, String[].class, InvocationHandler.class}, new Object[]{"__oa2wPort", (String[]) origins.toArray(new String[0]), boundary});
    }

    /** Adds a script run at document start on the origin rules; returns its handle (removable). */
    public static Object addDocumentStartJavaScript(WebView webView, String script, Set origins) {
        // The returned handle must be kept in order to remove the script later.
        return WebShellUtils.callBoundary(getProvider(webView), "WebViewProviderBoundaryInterface", "addDocumentStartJavaScript", new Class[]{String.class, String[].class}, new Object[]{script, (String[]) origins.toArray(new String[0])});
    }
}
