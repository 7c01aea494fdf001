package app.bridge;

import androidx.webkit.JavaScriptReplyProxy;
import android.webkit.WebView;

import java.util.LinkedHashSet;

/**
 * The web-message channel of the page: the allowed origins, the listener, the WebView it is
 * registered on and the main frame's reply channel (set from the first main-frame message).
 */
public final class PageBinding {
    public final LinkedHashSet origins;
    public final Object listener;
    public WebView webView;
    /**
     * Volatile so a value set on one thread is seen on others. It is null until the first
     * main-frame message arrives.
     */
    public volatile JavaScriptReplyProxy replyProxy;

    public PageBinding(LinkedHashSet origins, Object listener) {
        this.origins = origins;
        this.listener = listener;
    }
}
