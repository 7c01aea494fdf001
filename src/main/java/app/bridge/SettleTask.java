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
    public final CancelFlag settings;
    public final PageBinding channel;
    public final String payload;
    public final AtomicReference target;

    public SettleTask(CancelFlag settings, PageBinding channel, String payload, AtomicReference target) {
        this.settings = settings;
        this.channel = channel;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        CancelFlag settings = this.settings;
        PageBinding channel = this.channel;
        String payload = this.payload;
        AtomicReference target = this.target;
        if (settings.webMessageSupported) {
            if (channel != null) {
                Intrinsics.checkNotNullParameter(payload, "payload");
                JavaScriptReplyProxy proxy = channel.replyProxy;
                if (proxy != null) {
                    try {
                        if (!WebViewFeatureInternal.WEB_MESSAGE_LISTENER.isSupportedByWebView()) {
                            throw WebViewFeatureInternal.getUnsupportedOperationException();
                        }
                        proxy.postMessage(payload);
                    } catch (RuntimeException e) {
                        channel.replyProxy = null;
                    }
                }
            }
        } else {
            Intrinsics.checkNotNullParameter(payload, "payload");
            WebView webView = (WebView) target.get();
            if (webView != null) {
                try {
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
