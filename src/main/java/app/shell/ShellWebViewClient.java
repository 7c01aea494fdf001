package app.shell;

import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for the error page: handles its retry link and renderer
 * crashes, and blocks every other navigation.
 */
public final class ShellWebViewClient extends WebViewClient {

    public final ErrorView errorView;

    public ShellWebViewClient(ErrorView errorView) {
        this.errorView = errorView;
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        ErrorView errorView = this.errorView;
        // A destroyed WebView cannot be reused. Clearing the field makes the next show build a new
        // one.
        WebView webView = errorView.webView;
        if (webView != null) {
            errorView.webView = null;
            errorView.container.removeView(webView);
            webView.destroy();
        }
        return true; // handled — do not crash the host process
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request != null ? request.getUrl() : null;
        // Only the selterex-shell scheme with host "retry" triggers a retry. The path and query
        // are ignored.
        if (url != null && "selterex-shell".equals(url.getScheme())
                && "retry".equals(url.getHost())) {
            errorView.onRetry.invoke();
        }
        return true; // the error page never navigates
    }
}
