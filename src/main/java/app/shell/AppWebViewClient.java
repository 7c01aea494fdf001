/*
 * Connects a WebView's navigation, loading, error and resource events to MainActivity. The
 * activity owns the shared state that these callbacks read and write: the launch overlay, the
 * refresh layout, the error panel, the WebView reference and the bridge. Each navigation first
 * goes through shouldOverrideUrlLoading, which loads the URL in place, opens it externally or
 * blocks it. Each request then goes through shouldInterceptRequest, which serves local asset files
 * for matching path handlers. A finished page clears the overlay and spinner and injects the
 * copy-blocking, theme-color and bridge scripts; main-frame errors show the error panel, and a
 * lost renderer is replaced by a fresh WebView.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.bridge.BridgeInstaller;
import app.bridge.PickResultHandler;
import app.bridge.ShellWindowController;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.webkit.internal.AssetHelper;

import androidx.webkit.PathMatcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class AppWebViewClient extends android.webkit.WebViewClient {
    /**
     * The constructor checks this for null. Only shouldOverrideUrlLoading reads it;
     * onPageFinished, onReceivedError and onRenderProcessGone read activity.appConfig instead.
     */
    public final ShellConfig config;
    public final MainActivity activity;
    /**
     * Holds PathMatcher entries that shouldInterceptRequest tries in list order. When the list is
     * null, no request is intercepted.
     */
    public final ArrayList pathHandlers;

    public AppWebViewClient(ShellConfig config, MainActivity activity, ArrayList pathHandlers) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
        this.activity = activity;
        this.pathHandlers = pathHandlers;
    }

    @Override
    public final void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
        // This runs on each history update, reloads included, so the activity's back-navigation
        // state follows the WebView's history.
        activity.updateBackState();
    }

    @Override
    public final void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
        // A null URL skips the notification. shouldOverrideUrlLoading also calls onPageLoaded for
        // the main-frame http and https navigations it lets through.
        if (url != null) {
            activity.onPageLoaded(url);
        }
    }

    @Override
    public final void onPageFinished(android.webkit.WebView view, String url) {
        // A null URL skips everything below, including updateBackState.
        if (url != null) {
            MainActivity activity = this.activity;
            activity.getClass();
            SplashView splashOverlay = activity.launchOverlay;
            // Any finished page dismisses the launch overlay. Nulling the field afterward means
            // later pages find no overlay to dismiss; onReceivedError clears it the same way.
            if (splashOverlay != null) splashOverlay.dismiss();
            activity.launchOverlay = null;
            SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefresh;
            if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            ShellConfig config = activity.appConfig;
            WebView webView = activity.webView;
            if (config != null && webView != null) {
                // When copying is disallowed, a style tag turns off text selection and the
                // long-press callout on every element except inputs, textareas and contenteditable
                // elements, so forms stay editable. The earlier tag with the same id is removed
                // first, so repeated runs on one document do not stack styles.
                if (!config.features.copyAllowed) {
                    String script =
                        "\n            (function () {\n" +
                        "              var ID = '__selterex_no_copy__';\n" +
                        "              var prev = document.getElementById(ID);\n" +
                        "              if (prev) prev.remove();\n" +
                        "              var style = document.createElement('style');\n" +
                        "              style.id = ID;\n" +
                        "              style.textContent =\n" +
                        "                'html,body,*{-webkit-user-select:none!important;user-select:none!important;' +\n" +
                        "                '-webkit-touch-callout:none!important}' +\n" +
                        "                'input,textarea,[contenteditable=\"true\"],[contenteditable=\"\"]{' +\n" +
                        "                '-webkit-user-select:text!important;user-select:text!important}';\n" +
                        "              (document.head || document.documentElement).appendChild(style);\n" +
                        "            })();\n        ";
                    webView.evaluateJavascript(script, null);
                }
                // The script first returns the first theme-color meta whose media query matches.
                // Failing that, it returns the first one with no media attribute, then a
                // non-transparent body background, then the html background. Any exception gives
                // an empty string. For example, a page with only a theme-color meta whose content
                // is #0a0a0a yields "#0a0a0a". ThemeColorCallback handles the result.
                webView.evaluateJavascript(
                    "\n            (function () {\n" +
                        "              try {\n" +
                        "                var metas = document.querySelectorAll('meta[name=\"theme-color\"]');\n" +
                        "                var fallback = '';\n" +
                        "                for (var i = 0; i < metas.length; i++) {\n" +
                        "                  var m = metas[i];\n" +
                        "                  var content = (m.getAttribute('content') || '').trim();\n" +
                        "                  if (!content) continue;\n" +
                        "                  var media = m.getAttribute('media');\n" +
                        "                  if (!media) { if (!fallback) fallback = content; continue; }\n" +
                        "                  try {\n" +
                        "                    if (window.matchMedia(media).matches) return content;\n" +
                        "                  } catch (e) {}\n" +
                        "                }\n" +
                        "                if (fallback) return fallback;\n" +
                        "                var body = document.body\n" +
                        "                  ? getComputedStyle(document.body).backgroundColor\n" +
                        "                  : '';\n" +
                        "                if (body && body !== 'rgba(0, 0, 0, 0)' && body !== 'transparent') return body;\n" +
                        "                var html = document.documentElement\n" +
                        "                  ? getComputedStyle(document.documentElement).backgroundColor\n" +
                        "                  : '';\n" +
                        "                return html || '';\n" +
                        "              } catch (e) {\n" +
                        "                return '';\n" +
                        "              }\n" +
                        "            })();\n        ",
                    new ThemeColorCallback(config, activity)
                );
                // Run the bridge's stored script on pages from allowed origins.
                BridgeInstaller bridge = activity.appBridge;
                if (bridge != null) {
                    ShellWindowController startScript = bridge.startScript;
                    // The script is read from startScript.rootView. It runs only when
                    // startScript.keepScreenOn is false and the finished URL passes allowsUrl. A
                    // RuntimeException from evaluateJavascript is swallowed, so updateBackState
                    // below still runs.
                    if (!startScript.keepScreenOn && config.allowedOrigins.allowsUrl(url)) {
                        String script = (String) startScript.rootView;
                        if (script != null) {
                            try {
                                webView.evaluateJavascript(script, null);
                            } catch (RuntimeException ignored) {
                            }
                        }
                    }
                }
            }
            // Back state is refreshed even when no config or WebView is available.
            activity.updateBackState();
        }
    }

    @Override
    public final void onReceivedSslError(
        android.webkit.WebView view,
        android.webkit.SslErrorHandler handler,
        android.net.http.SslError error
    ) {
        // Every certificate error cancels the load. Nothing here calls proceed, so a page with an
        // SSL error is not shown.
        if (handler != null) {
            handler.cancel();
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webError) {
        // Only main-frame failures change the UI. Failed subresources, such as images or scripts,
        // are ignored.
        if (request != null && request.isForMainFrame()) {
            CharSequence description;
            String errorMessage;
            if (webError != null && (description = webError.getDescription()) != null) {
                errorMessage = description.toString();
            } else {
                errorMessage = null;
            }
            // A missing description becomes an empty string, and show() below receives blank
            // messages as null.
            if (errorMessage == null) {
                errorMessage = "";
            }
            MainActivity activity = this.activity;
            String failedUrl = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(failedUrl, "toString(...)");
            activity.getClass();
            ShellConfig config = activity.appConfig;
            if (config != null) {
                // The failed URL is stored on the activity as overrideUrl before the panel
                // appears.
                activity.overrideUrl = failedUrl;
                SplashView splashOverlay = activity.launchOverlay;
                if (splashOverlay != null) {
                    splashOverlay.dismiss();
                }
                activity.launchOverlay = null;
                SwipeRefreshLayout swipeRefreshLayout = activity.swipeRefresh;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                View loadingView = activity.progressBar;
                if (loadingView != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                View root = activity.rootLayout;
                if (root == null) {
                    // This mirrors Kotlin lateinit access: when there is no root layout, the code
                    // throws instead of carrying on with null.
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                // The root takes the configured background color, and the status bar icon style
                // follows that color's lightness. The bars therefore match the error panel, which
                // gets the same color, rather than the failed page.
                root.setBackgroundColor(config.theme.backgroundColor);
                Window window = activity.getWindow();
                FrameLayout rootLayout = activity.rootLayout;
                if (rootLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    throw null;
                }
                new WindowInsetsControllerCompat(window, rootLayout)
                        .setAppearanceLightStatusBars(ColorUtils.isLightColor(config.theme.backgroundColor));
                int backgroundColor = config.theme.backgroundColor;
                ErrorView errorPanel = activity.errorPanel;
                // The error panel is built once and reused on later failures. Its retry action is
                // MainActivityAction kind 3, which calls loadHomeUrl.
                if (errorPanel == null) {
                    FrameLayout panelParent = activity.rootLayout;
                    if (panelParent == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        throw null;
                    }
                    MainActivityAction retry = new MainActivityAction(activity, 3);
                    errorPanel = new ErrorView(activity, panelParent, backgroundColor, retry);
                    activity.errorPanel = errorPanel;
                }
                errorPanel.show(null, null, StringsKt.isBlank(errorMessage) ? null : errorMessage, true);
                NetworkMonitor monitor = activity.networkMonitor;
                if (monitor != null) {
                    monitor.reloadPending = true;
                }
                activity.updateBackState();
                return;
            }
        }
    }

    /**
     * This always returns true, even when there is no config or refresh layout. Returning true
     * tells the system the app handled the renderer loss, so the app process is not killed.
     * Without a config or refresh layout, though, nothing is rebuilt.
     */
    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        MainActivity activity = this.activity;
        ShellConfig config = activity.appConfig;
        if (config != null) {
            SwipeRefreshLayout previous = activity.swipeRefresh;
            if (previous != null) {
                // SwipeRefreshLayout keeps its first content child as its target for good: the new WebView gets a new layout.
                SwipeRefreshLayout container = new SwipeRefreshLayout(activity);
                container.setEnabled(config.pullToRefresh);
                container.setColorSchemeColors(config.theme.primaryColor);
                container.setOnRefreshListener(new PickResultHandler(activity, container));
                // The new layout takes the old one's slot: the same parent, index and layout
                // params. Sibling order and sizing therefore stay unchanged.
                ViewGroup root = (ViewGroup) previous.getParent();
                int index = root.indexOfChild(previous);
                root.removeView(previous);
                root.addView(container, index, previous.getLayoutParams());
                activity.swipeRefresh = container;
                WebView current = activity.webView;
                String targetUrl = null;
                String previousUrl;
                if (current != null) {
                    // The URL is read before destroyWebView, so it still comes from the old
                    // WebView.
                    previousUrl = current.getUrl();
                } else {
                    previousUrl = null;
                }
                activity.destroyWebView();
                WebView rebuilt = activity.createWebView(config);
                container.addView(rebuilt, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                activity.webView = rebuilt;
                // The previous URL is restored when it passes allowedOrigins, or when openMode is
                // IN_APP and its scheme is https. Otherwise, or when there was no previous URL,
                // config.url is loaded. For example, in IN_APP mode an https page outside the
                // allowed origins is restored, but an http one falls back to config.url.
                if (previousUrl != null) {
                    if (config.allowedOrigins.allowsUrl(previousUrl)
                            || config.openMode == ExternalOpenMode.IN_APP
                                    && Intrinsics.areEqual(Uri.parse(previousUrl).getScheme(), "https")) {
                        targetUrl = previousUrl;
                    }
                    if (targetUrl == null) {
                        targetUrl = config.url;
                    }
                } else {
                    targetUrl = config.url;
                }
                activity.updateForUrl(targetUrl);
                rebuilt.loadUrl(targetUrl);
                activity.updateBackState();
            }
        }
        return true;
    }

    /**
     * The first matching handler answers the request. Returning null lets the WebView fetch the
     * request itself, which happens when the list is null, the URL is null or no matcher fits.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        ArrayList handlers = this.pathHandlers;
        if (handlers != null && request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                int size = handlers.size();
                int index = 0;
                while (index < size) {
                    Object entry = handlers.get(index);
                    index++;
                    PathMatcher matcher = (PathMatcher) entry;
                    matcher.getClass();
                    String prefix = matcher.path;
                    AssetHelper assetHelper;
                    // Only https requests on the matcher's authority and path prefix are served.
                    if (uri.getScheme().equals("http")
                            || !uri.getScheme().equals("http") && !uri.getScheme().equals("https")
                            || !uri.getAuthority().equals(matcher.authority) || !uri.getPath().startsWith(prefix)) {
                        assetHelper = null;
                    } else {
                        assetHelper = matcher.handler;
                    }
                    if (assetHelper == null) {
                        continue;
                    }
                    // Worked example with prefix "/assets/" and request path
                    // "/assets/css/app.css": removing the prefix gives "css/app.css", leading
                    // slashes are trimmed, and "www/" is prepended, so "www/css/app.css" is
                    // opened. An empty or slash-ending remainder gets "index.html", so "/assets/"
                    // maps to "www/index.html".
                    String rawPath = uri.getPath().replaceFirst(prefix, "");
                    Intrinsics.checkNotNullParameter(rawPath, "path");
                    String trimmed = StringsKt.trimStart(rawPath, new char[]{'/'});
                    String resolved = trimmed.length() == 0 || trimmed.endsWith("/") ? trimmed.concat("index.html") : trimmed;
                    String assetsPath = "www/" + resolved;
                    WebResourceResponse response;
                    try {
                        String assetName;
                        if (assetsPath.length() > 1 && assetsPath.charAt(0) == '/') {
                            assetName = assetsPath.substring(1);
                        } else {
                            assetName = assetsPath;
                        }
                        InputStream assetStream = assetHelper.context.getAssets().open(assetName, AssetManager.ACCESS_STREAMING);
                        // Files ending in .svgz are decompressed on the fly with GZIPInputStream.
                        InputStream finalStream = assetName.endsWith(".svgz") ? new GZIPInputStream(assetStream) : assetStream;
                        String mimeType = AssetHelper.guessMimeType(assetsPath);
                        response = new WebResourceResponse(mimeType, null, finalStream);
                    } catch (IOException e) {
                        Log.e("WebViewAssetLoader", "Error opening asset path: " + assetsPath, e);
                        response = new WebResourceResponse(null, null, null);
                    }
                    // A matched handler ends the search whether or not its asset opened.
                    return response;
                }
            }
        }
        return null;
    }

    /**
     * Returning true stops the WebView from loading the URL, and the activity may open it
     * externally; false lets the WebView load it. The scheme is lowercased with Locale.ROOT, so
     * "HTTPS" and "https" take the same branch.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request != null) {
            Uri uri = request.getUrl();
            if (uri != null) {
                String rawScheme = uri.getScheme();
                String scheme;
                if (rawScheme != null) {
                    scheme = rawScheme.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(scheme, "toLowerCase(...)");
                } else {
                    scheme = null;
                }
                MainActivity activity = this.activity;
                if (scheme != null) {
                    switch (scheme) {
                        // blob, data, about and javascript URLs load inside the WebView with no
                        // origin check.
                        case "blob":
                            return false;
                        case "data":
                            return false;
                        case "file":
                            // blocked
                            return true;
                        case "http":
                            // fall through to the host-vs-allowed-origins check
                            break;
                        case "about":
                            return false;
                        case "https":
                            break;
                        case "javascript":
                            return false;
                        case "content":
                            // blocked
                            return true;
                        // Any other scheme, such as mailto or tel, is handed to openExternal and
                        // not loaded here.
                        default:
                            activity.openExternal(uri);
                            return true;
                    }
                    // http and https navigations inside subframes load without the origin check;
                    // only top-level navigations are filtered.
                    if (!request.isForMainFrame()) {
                        return false;
                    }
                    ShellConfig config = this.config;
                    // Pages outside the allowed origins open externally unless every page stays in the app.
                    if (!config.allowedOrigins.allows(uri) && config.openMode != ExternalOpenMode.IN_APP) {
                        activity.openExternal(uri);
                        return true;
                    }
                    // An accepted main-frame navigation reports its URL to the activity before the
                    // WebView starts loading it.
                    String target = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(target, "toString(...)");
                    activity.onPageLoaded(target);
                    return false;
                }
                // A URL with no scheme is also sent to openExternal.
                activity.openExternal(uri);
                return true;
            }
        }
        // A null request or URL is left for the WebView to handle.
        return false;
    }
}
