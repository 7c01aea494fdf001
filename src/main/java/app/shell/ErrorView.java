/*
 * Shows an error page in a WebView laid over the given container, creating that WebView on the
 * first show and reusing it afterward. Each call packs the title, message, detail and retry flag
 * into JSON and loads the bundled error.html with the encoded JSON as its URL fragment, then
 * raises the view to the front. ShellWebViewClient handles the page's retry link by calling
 * onRetry. When the renderer crashes it clears webView, so the next show builds a new view.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows the bundled error page in its own WebView on top of the container.
 */
public final class ErrorView {

    public final MainActivity activity;
    public final FrameLayout container;
    public final int backgroundColor;
    public final MainActivityAction onRetry;
    public WebView webView;

    public ErrorView(MainActivity activity, FrameLayout parent, int backgroundColor,
            MainActivityAction onRetry) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        this.activity = activity;
        this.container = parent;
        this.backgroundColor = backgroundColor;
        this.onRetry = onRetry;
    }

    public void show(String title, String message, String detail, boolean allowRetry) {
        try {
            WebView view = webView;
            // A null webView means no page has been shown yet or the last renderer crashed. Either
            // way a new view is built, configured and stored.
            if (view == null) {
                view = new WebView(activity);
                android.webkit.WebSettings settings = view.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(false);
                settings.setAllowContentAccess(false);
                settings.setDomStorageEnabled(false);
                view.setBackgroundColor(backgroundColor);
                view.setVerticalScrollBarEnabled(false);
                view.setWebViewClient(new ShellWebViewClient(this));
                container.addView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
                webView = view;
            }
            JSONObject payload = new JSONObject()
                    .put("title", title)
                    .put("message", message)
                    .put("detail", detail)
                    .put("retry", allowRetry);
            String json = payload.toString();
            // Uri.encode percent-escapes the JSON, so characters such as "#", spaces and quotes
            // survive inside the fragment.
            view.loadUrl("file:///android_asset/shell/error.html#" + Uri.encode(json));
            view.setVisibility(View.VISIBLE);
            // bringToFront moves the view to the end of the container's children, so it draws
            // above the other content.
            view.bringToFront();
        } catch (Throwable thrown) {
            // JSONObject.put declares a checked JSONException, and sneakyThrow rethrows it
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception (such as JSONException) without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
