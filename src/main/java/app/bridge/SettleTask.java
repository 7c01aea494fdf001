/*
 * Delivers one payload string to the page over the transport chosen by
 * channelState.webMessageSupported. It goes either through the main frame's reply proxy kept in
 * PageBinding, or by evaluating a call to window.__oa2wSettle in the WebView held by webViewRef.
 * Failures on either path are swallowed, so a payload can be lost without notice.
 */
package app.bridge;

import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.internal.WebViewFeatureInternal;
import android.webkit.WebView;
import kotlin.Unit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SettleTask implements Function0 {
    public final CancelFlag channelState;
    public final PageBinding pageBinding;
    public final String payload;
    public final AtomicReference webViewRef;

    public SettleTask(CancelFlag channelState, PageBinding pageBinding, String payload, AtomicReference webViewRef) {
        this.channelState = channelState;
        this.pageBinding = pageBinding;
        this.payload = payload;
        this.webViewRef = webViewRef;
    }

    @Override
    public final Object invoke() {
        CancelFlag channelState = this.channelState;
        PageBinding pageBinding = this.pageBinding;
        String payload = this.payload;
        AtomicReference webViewRef = this.webViewRef;
        if (channelState.webMessageSupported) {
            // With no binding or no stored proxy, the payload is dropped.
            if (pageBinding != null) {
                Intrinsics.checkNotNullParameter(payload, "payload");
                JavaScriptReplyProxy proxy = pageBinding.replyProxy;
                if (proxy != null) {
                    try {
                        // An unsupported feature surfaces as a RuntimeException and is handled
                        // like a failed postMessage.
                        if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                            throw WebViewFeatureInternal.getUnsupportedOperationException();
                        }
                        proxy.postMessage(payload);
                    } catch (RuntimeException e) {
                        // Clearing the proxy makes later sends drop until the main frame posts
                        // again and onPostMessage stores a new one.
                        pageBinding.replyProxy = null;
                    }
                }
            }
        } else {
            Intrinsics.checkNotNullParameter(payload, "payload");
            WebView webView = (WebView) webViewRef.get();
            if (webView != null) {
                try {
                    // quote yields a JSON string literal, so the page function receives the
                    // payload as text: {"a":1} is passed as "{\"a\":1}". The && guard skips the
                    // call while the function is undefined.
                    String quoted = JSONObject.quote(payload);
                    Intrinsics.checkNotNullExpressionValue(quoted, "quote(...)");
                    // U+2028 and U+2029 would end a JavaScript string literal, so escape them.
                    webView.evaluateJavascript("window.__oa2wSettle&&window.__oa2wSettle("
                            + quoted.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + ");", null);
                } catch (RuntimeException e) {
                }
            }
        }
        return Unit.INSTANCE;
    }
}
