/*
 * Hosts a single WebView that shows either the configured remote URL or bundled assets, and
 * optionally connects it to a native message bridge. onCreate loads the app configuration first.
 * If that fails, it shows only an error panel and returns, which leaves appConfig, webView and
 * appBridge null; most methods therefore start with null checks. Otherwise it sets up the window,
 * builds a BridgeInstaller when the config enables bridge namespaces, then creates the WebView
 * inside a swipe-to-refresh layout and loads or restores the page. Each page change goes through
 * updateForUrl, which uses the origin allow list to add or remove the JavaScript interface and to
 * reset per-page bridge state. The lifecycle callbacks pause and resume the WebView and push
 * lifecycle states to the bridge, and back presses are routed through BackPressController, whose
 * enabled flag updateBackState recomputes.
 */
package ai.selterex.shell;

import app.shell.AppConfigException;
import app.shell.AppWebViewClient;
import app.shell.BackPressController;
import app.shell.BridgeConfig;
import app.shell.ColorScheme;
import app.shell.ContentSource;
import app.shell.DownloadHandler;
import app.shell.ErrorView;
import app.shell.JsBridge;
import app.shell.ExternalOpenMode;
import app.shell.MainActivityAction;
import app.shell.MainActivityListener;
import app.shell.NetworkMonitor;
import app.shell.OrientationMode;
import app.shell.PackageFlags;
import app.shell.PermissionQueue;
import app.shell.PlatformUtils;
import app.shell.OriginAllowList;
import app.shell.PermissionResultHandler;
import app.shell.ResultDispatcher;
import app.shell.ResultLauncher;
import app.shell.ShellCallback;
import app.shell.ShellChromeClient;
import app.shell.ShellConfig;
import app.shell.SplashView;
import app.shell.SuppressLongClickListener;
import app.shell.WindowStyle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.DarkModeDetector;
import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.SystemBarStyle;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.bridge.AllowedMethods;
import app.bridge.BatteryModule;
import app.bridge.BridgeInstaller;
import app.bridge.CallGate;
import app.bridge.CallRegistry;
import app.bridge.DeferredTask;
import app.bridge.ConfigModule;
import app.bridge.Dispatcher;
import app.bridge.EngineHolder;
import app.bridge.FallbackSyncInterface;
import app.bridge.LocationModule;
import app.bridge.MessageHandler;
import app.bridge.NetworkChannel;
import app.bridge.NotificationsChannel;
import app.bridge.PageBinding;
import app.bridge.PermissionGate;
import app.bridge.PickResultHandler;
import app.bridge.ResultSink;
import app.bridge.SessionRegistry;
import app.bridge.SessionState;
import app.bridge.ShellServices;
import app.bridge.ShellWindowController;
import app.bridge.StreamSource;
import app.bridge.SubscriptionManager;
import app.bridge.SyncInterface;
import app.bridge.TransportSelector;
import app.bridge.WebBridge;

import app.compat.LaunchSupportApi31;

import app.bridge.CancelFlag;
import app.device.LaunchSupport;

import app.bridge3.DeviceInfoProvider;
import app.bridge3.FileRegistry;
import app.bridge3.LifecycleProvider;
import app.bridge3.PermissionRegistry;
import app.bridge3.StorageConfig;

import app.bridge2.ClipboardShareMethods;
import app.bridge2.DeviceStatusMethods;
import app.bridge2.FilePickerBridge;
import app.bridge2.HapticsHandler;
import app.bridge2.LocationHandler;
import app.bridge2.NavigationHandler;
import app.bridge2.NotificationHandler;
import app.bridge2.PermissionsHandler;
import app.bridge2.ShellInfoMethods;
import app.bridge2.UiHandler;

import androidx.webkit.PathMatcher;
import androidx.webkit.WebViewCompat;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.AssetHelper;
import androidx.webkit.internal.WebSettingsAdapter;
import androidx.webkit.internal.WebViewFeatureInternal;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.shell.web.WebShellUtils;

/**
 * Main activity hosting the shell's WebView.
 */
public final class MainActivity extends ComponentActivity {

    /** File extensions treated as images. */
    public static final Set IMAGE_EXTENSIONS = ArraysKt.toSet(new String[]{".jpg", ".jpeg", ".png", ".webp", ".gif", ".heic", ".heif"});

    /**
     * Error panel created on demand; handleBack and loadHomeUrl hide its webView, and onDestroy
     * destroys that WebView.
     */
    public ErrorView errorPanel;
    public SplashView launchOverlay;
    /**
     * Path matchers for serving bundled assets, built in onCreate only when the content source is
     * BUNDLED; otherwise null when passed to AppWebViewClient.
     */
    public ArrayList assetPathMatchers;
    /**
     * Shell JavaScript interface object, created by createWebView unless the bridge mode is "off";
     * it stays allocated while updateForUrl adds or removes its registration.
     */
    public JsBridge jsBridge;
    /**
     * Tracks whether jsBridge is currently registered on the WebView, so updateForUrl adds or
     * removes the interface only when the allow-list verdict changes.
     */
    public boolean jsBridgeAttached;
    /**
     * When non-null, loadHomeUrl loads this URL instead of the configured one; onCreate's first
     * load always uses the configured URL.
     */
    public String overrideUrl;
    /**
     * Fullscreen view currently shown for the page; its presence keeps back handling enabled in
     * updateBackState.
     */
    public View customView;
    /**
     * Callback paired with customView; hideCustomView notifies it and then clears it.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Pending WebView file-chooser callback; every path that gives up on the chooser answers it
     * with null and clears it, so the page is not left waiting.
     */
    public ValueCallback filePathCallback;
    /**
     * Content URI of the capture file offered to the camera by openFileChooser, kept after the
     * intent is launched.
     */
    public Uri cameraUri;
    public NetworkMonitor networkMonitor;
    public PermissionQueue permissionHelper;
    public ActivityResultLauncher fileChooserLauncher;
    public LaunchSupport captureLauncher;
    public ResultLauncher pickerLauncher;
    public ShellWindowController windowController;
    public BridgeInstaller appBridge;
    /**
     * True while the loaded page's URL passes the allow list; createWebView sets it to true,
     * updateForUrl recomputes it, and destroyWebView clears it.
     */
    public boolean pageAllowed;
    public boolean pendingState;
    /**
     * Loaded configuration; null when loading failed in onCreate, which disables openExternal,
     * loadHomeUrl and isBridgeAllowed.
     */
    public ShellConfig appConfig;
    public FrameLayout rootLayout;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefresh;
    public WebView webView;
    /**
     * Back callback registered with the dispatcher at the end of onCreate; updateBackState and
     * handleBack set its enabled flag and then invoke its backCallback.
     */
    public final BackPressController backPressController = new BackPressController(this);

    /**
     * Maps the theme's color scheme to a system bar style: ordinal 0 gives the LIGHT detector and
     * ordinal 1 the DARK one. Any other ordinal throws, so adding a scheme value requires a branch
     * here.
     */
    public static SystemBarStyle systemBarStyle(ColorScheme mode) {
        int ordinal = mode.ordinal();
        if (ordinal == 0) {
            return new SystemBarStyle(0, 0, 1, DarkModeDetector.LIGHT);
        }
        if (ordinal == 1) {
            return new SystemBarStyle(0, 0, 2, DarkModeDetector.DARK);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Handles a back press. While the WebView has history, it steps back one page, hides the error
     * view and clears the monitor's pending reload, so a stale error or retry does not cover the
     * previous page. Otherwise it hands the press to the system.
     */
    public final void handleBack() {
        WebView webView = this.webView;
        if (webView != null && webView.canGoBack()) {
            ErrorView errorView = this.errorPanel;
            View view = errorView != null ? errorView.webView : null;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            NetworkMonitor networkMonitor = this.networkMonitor;
            if (networkMonitor != null) {
                networkMonitor.reloadPending = false;
            }
            webView.goBack();
            return;
        }
        BackPressController backPressController = this.backPressController;
        // Disabling this callback before re-dispatching keeps the dispatcher from routing the
        // press straight back here, so the press falls through to the next enabled callback or to
        // the activity's default handling.
        backPressController.enabled = false;
        Function0 backCallback = backPressController.backCallback;
        if (backCallback != null) {
            backCallback.invoke();
        }
        ((OnBackPressedDispatcher) onBackPressedDispatcher.getValue()).onBackPressed();
        // Recomputes the enabled flag, because the callback must become active again if the press
        // did not finish the activity.
        updateBackState();
    }

    /**
     * Builds and configures a WebView from the config and wires in the clients, download handling
     * and interfaces. onCreate calls it after appBridge is assigned, because the bridge transport
     * is attached here, and after assetPathMatchers is set, because the web client receives it.
     */
    public final WebView createWebView(ShellConfig config) {
        WebView webView = new WebView(this);
        webView.setBackgroundColor(config.theme.backgroundColor);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Media needs a user gesture to start unless the config enables autoplay.
        settings.setMediaPlaybackRequiresUserGesture(!config.features.autoplayMedia);
        // Multiple windows are off and scripts cannot open windows automatically, so window.open
        // and target links do not create new WebViews.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // HTTPS pages cannot load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setGeolocationEnabled(config.features.geolocation);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Appends a shell marker to the platform user agent instead of replacing it, so the
        // engine's own tokens stay intact.
        settings.setUserAgentString(settings.getUserAgentString() + " KestrelShell/1.4");
        settings.setOffscreenPreRaster(true);
        // Called only on API 26 and higher.
        if (Build.VERSION.SDK_INT >= 26) {
            PlatformUtils.enableSafeBrowsing(settings);
        }
        // If the helper reports the feature but the WebView does not support it, this throws
        // UnsupportedOperationException and WebView creation fails; otherwise pages are never
        // auto-darkened by the WebView.
        if (WebShellUtils.isFeatureSupported("ALGORITHMIC_DARKENING")) {
            if (!WebViewFeatureInternal.ALGORITHMIC_DARKENING.isSupportedByWebView()) {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
            WebSettingsAdapter.getAdapter(settings).disallowAlgorithmicDarkening();
        }
        // Turns force-dark off, using the framework setting when the platform supports it and the
        // support-library adapter when only the WebView does; if neither supports it, it throws.
        if (WebShellUtils.isFeatureSupported("FORCE_DARK")) {
            ApiFeature forceDarkFeature = WebViewFeatureInternal.FORCE_DARK;
            if (forceDarkFeature.isSupportedByFramework()) {
                settings.setForceDark(WebSettings.FORCE_DARK_OFF);
            } else if (forceDarkFeature.isSupportedByWebView()) {
                WebSettingsAdapter.getAdapter(settings).setForceDarkOff();
            } else {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
        }
        webView.setWebViewClient(new AppWebViewClient(config, this, this.assetPathMatchers));
        webView.setWebChromeClient(new ShellChromeClient(this));
        webView.setDownloadListener(new DownloadHandler(config, this));
        // Cookies are accepted globally, but third-party cookies are refused for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, false);
        // With copying disabled, long presses are consumed so no selection or context menu
        // appears; haptic feedback is set from the config only in this branch.
        if (!config.features.copyAllowed) {
            webView.setLongClickable(false);
            webView.setOnLongClickListener(new SuppressLongClickListener());
            webView.setHapticFeedbackEnabled(config.features.hapticFeedback);
        }
        // Any bridge mode other than "off" registers the interface right away; updateForUrl
        // removes it later if the first page's URL fails the allow list.
        if (!config.features.bridgeMode.equals("off")) {
            JsBridge jsBridge = new JsBridge(config, this);
            this.jsBridge = jsBridge;
            webView.addJavascriptInterface(jsBridge, "SelteRexShell");
            this.jsBridgeAttached = true;
        }
        // Assumed true until updateForUrl judges the first loaded URL.
        this.pageAllowed = true;
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            // Prefer the web message listener; the JavaScript interface is the fallback.
            PageBinding pageBinding = bridgeInstaller.pageBinding;
            boolean listenerAttached;
            if (pageBinding != null) {
                LinkedHashSet origins = pageBinding.origins;
                // The listener transport is used only when the feature is available and there is
                // at least one origin; an empty set or a thrown exception falls back to the
                // JavaScript interface.
                if (WebShellUtils.isFeatureSupported("WEB_MESSAGE_LISTENER") && !origins.isEmpty()) {
                    try {
                        WebViewCompat.addWebMessageListener(webView, origins, pageBinding.listener);
                        // The binding remembers the WebView only when the listener was actually
                        // attached.
                        pageBinding.webView = webView;
                        listenerAttached = true;
                    } catch (RuntimeException e) {
                        listenerAttached = false;
                    }
                } else {
                    listenerAttached = false;
                }
            } else {
                listenerAttached = false;
            }
            // Overwrites the value chosen in onCreate with the real outcome, so later code sees
            // the transport that is actually in use.
            bridgeInstaller.channelState.webMessageSupported = listenerAttached;
            AtomicReference syncTarget = bridgeInstaller.syncTarget;
            if (listenerAttached) {
                // syncTarget holds the WebView only on the fallback path and is cleared when the
                // message listener works.
                syncTarget.set(null);
            } else {
                syncTarget.set(webView);
            }
            // Exactly one of the two sync interfaces is registered, both under the same name, so
            // page script uses the same entry point with either transport.
            webView.addJavascriptInterface(listenerAttached ? bridgeInstaller.syncInterface : bridgeInstaller.fallbackInterface, "OpenAllyApp2WebSync");
            bridgeInstaller.webView = webView;
            ShellWindowController startScript = bridgeInstaller.startScript;
            LinkedHashSet scriptOrigins = (LinkedHashSet) startScript.host;
            String script = (String) startScript.rootView;
            boolean scriptInstalled = false;
            // The document-start script is registered only when a script exists, orientationLocked
            // is true and the origin set is not empty; the returned handle is kept in
            // startScript.orientation.
            if (script != null && startScript.orientationLocked && !scriptOrigins.isEmpty()) {
                try {
                    startScript.orientation = WebViewCompat.addDocumentStartJavaScript(webView, script, scriptOrigins);
                    scriptInstalled = true;
                } catch (RuntimeException e) {
                }
            }
            // keepScreenOn records whether registration succeeded; when it is false, onPageLoaded
            // runs the script by hand after each allowed page load.
            startScript.keepScreenOn = scriptInstalled;
            // Marks the bridge active, which updateBackState reads, and then publishes the state.
            bridgeInstaller.webBridge.active = true;
            bridgeInstaller.syncState();
        }
        return webView;
    }

    /**
     * Tears down the current WebView and does nothing if none exists. The field is cleared first
     * so any code that runs during teardown sees no WebView.
     */
    public final void destroyWebView() {
        WebView webView = this.webView;
        if (webView == null) {
            return;
        }
        this.webView = null;
        this.jsBridgeAttached = false;
        this.pageAllowed = false;
        ViewParent parent = webView.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        // The WebView is taken out of the view hierarchy before destroy(), which WebView requires.
        if (viewGroup != null) {
            viewGroup.removeView(webView);
        }
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.removeJavascriptInterface("SelteRexShell");
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            // Detaches the bridge from the WebView before the WebView is destroyed.
            bridgeInstaller.detach();
        }
        webView.destroy();
    }

    /**
     * Leaves fullscreen video mode and does nothing when no custom view is shown. It undoes each
     * effect of entering it: it removes the view, notifies the page through the callback, shows
     * the refresh layout and system bars again and drops keep-screen-on.
     */
    public final void hideCustomView() {
        View view = this.customView;
        if (view == null) {
            return;
        }
        this.customView = null;
        this.rootLayout.removeView(view);
        WebChromeClient.CustomViewCallback customViewCallback = this.customViewCallback;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        this.customViewCallback = null;
        // Makes the refresh layout, and with it the WebView, visible again.
        View view2 = this.swipeRefresh;
        if (view2 != null) {
            view2.setVisibility(View.VISIBLE);
        }
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, this.rootLayout);
        // Show the system bars again.
        insetsController.show(WindowInsetsCompat.Type.systemBars());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Asks for insets again so the root layout's inset listener can re-apply padding now that
        // the bars are back.
        ViewCompat.requestApplyInsets(this.rootLayout);
        // Back handling may turn off now that customView is null.
        updateBackState();
    }

    /**
     * Returns true only when the current page was judged allowed, a config with an allow list
     * exists, and the WebView's current URL passes that list again. If the WebView is gone,
     * allowsUrl is given null.
     */
    public final boolean isBridgeAllowed() {
        if (this.pageAllowed) {
            ShellConfig shellConfig = this.appConfig;
            if (shellConfig != null) {
                OriginAllowList allowedOrigins = shellConfig.allowedOrigins;
                if (allowedOrigins != null) {
                    WebView webView = this.webView;
                    if (allowedOrigins.allowsUrl(webView != null ? webView.getUrl() : null)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Launches a file picker for the page. With allowCapture, it first prepares a camera intent
     * that writes to a new cache file. With captureOnly and a ready camera intent, it launches the
     * camera directly; otherwise it launches a chooser from the page's parameters with the camera
     * offered as an extra choice. For example, captureOnly true with a failed URI still falls back
     * to the chooser.
     */
    public final void openFileChooser(WebChromeClient.FileChooserParams params, boolean allowCapture, boolean captureOnly) {
        Intent captureIntent = null;
        if (allowCapture) {
            File dir = new File(getCacheDir(), "captures");
            if (dir.isDirectory() || dir.mkdirs()) {
                // A millisecond timestamp gives each capture its own file name, for example
                // "capture_1700000000000.jpg" in cache/captures.
                File file = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
                Uri uri = null;
                try {
                    // The authority is the package name plus ".files". An
                    // IllegalArgumentException, which FileProvider throws when the file is not
                    // covered by its configured paths, leaves uri null and drops the camera
                    // option.
                    uri = FileProvider.getUriForFile(this, getPackageName() + ".files", file);
                } catch (IllegalArgumentException unused) {
                    // Without a shareable file there is no camera option.
                }
                if (uri != null) {
                    this.cameraUri = uri;
                    // The read and write URI grants let the camera app write the image into the
                    // provider-backed file.
                    captureIntent = new Intent("android.media.action.IMAGE_CAPTURE").putExtra("output", uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }
        }
        Intent intent = captureIntent;
        if (!captureOnly || captureIntent == null) {
            // OPENABLE limits the results to content that can be opened as a stream.
            Intent createIntent = params.createIntent().addCategory("android.intent.category.OPENABLE");
            CharSequence title = params.getTitle();
            if (title == null) {
                title = getString(ai.selterex.app.shell.R.string.shell_choose_file);
            }
            Intent createChooser = Intent.createChooser(createIntent, title);
            if (captureIntent != null) {
                // Adds the camera intent as an extra entry in the chooser list.
                createChooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Parcelable[]{captureIntent});
            }
            intent = createChooser;
        }
        try {
            ActivityResultLauncher launcher = this.fileChooserLauncher;
            launcher.launch(intent);
        } catch (ActivityNotFoundException e) {
            ValueCallback valueCallback = this.filePathCallback;
            if (valueCallback != null) {
                this.filePathCallback = null;
                valueCallback.onReceiveValue(null);
            }
        } catch (IllegalStateException e) {
            ValueCallback valueCallback2 = this.filePathCallback;
            if (valueCallback2 != null) {
                this.filePathCallback = null;
                valueCallback2.onReceiveValue(null);
            }
        }
    }

    /**
     * Runs when a page finishes loading. It first refreshes the allow-list state and bridge
     * session for the URL, then handles the start script.
     */
    public final void onPageLoaded(String url) {
        updateForUrl(url);
        BridgeInstaller bridgeInstaller = this.appBridge;
        WebView webView = this.webView;
        if (bridgeInstaller != null) {
            ShellWindowController startScript = bridgeInstaller.startScript;
            // Runs the start script by hand when it could not be registered with the WebView.
            if (webView != null && !startScript.keepScreenOn) {
                ShellConfig shellConfig = this.appConfig;
                if (shellConfig != null) {
                    OriginAllowList allowedOrigins = shellConfig.allowedOrigins;
                    if (allowedOrigins != null && allowedOrigins.allowsUrl(url)) {
                        String script = (String) startScript.rootView;
                        if (script != null) {
                            try {
                                webView.evaluateJavascript(script, null);
                            } catch (RuntimeException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands a link to another app using the configured open mode and primary color. With no config
     * it returns silently; if the helper reports failure, a short toast tells the user no app can
     * open the link.
     */
    public final void openExternal(Uri uri) {
        ShellConfig shellConfig = this.appConfig;
        if (shellConfig == null || WebShellUtils.openExternalLink(this, uri, shellConfig.openMode, shellConfig.theme.primaryColor)) {
            return;
        }
        Toast.makeText(this, ai.selterex.app.shell.R.string.shell_no_app_for_link, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the start page. The error view is hidden and the pending reload cleared first, so
     * the load starts from a clean screen. Nothing happens without both a config and a WebView.
     */
    public final void loadHomeUrl() {
        String url;
        ShellConfig shellConfig = this.appConfig;
        if (shellConfig != null) {
            WebView webView = this.webView;
            if (webView != null) {
                ErrorView errorView = this.errorPanel;
                View view = errorView != null ? errorView.webView : null;
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
                NetworkMonitor networkMonitor = this.networkMonitor;
                if (networkMonitor != null) {
                    networkMonitor.reloadPending = false;
                }
                String overrideUrl = this.overrideUrl;
                if (overrideUrl != null) {
                    url = overrideUrl;
                } else {
                    url = shellConfig.url;
                }
                // If the WebView already shows the target, for example the config URL after an
                // error, it reloads instead of loading the same URL again.
                if (Intrinsics.areEqual(webView.getUrl(), url)) {
                    webView.reload();
                } else {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Recomputes the per-page state for a URL. It sets pageAllowed from the allow list, so a
     * missing config or list counts as not allowed, and adds or removes the shell interface when
     * that verdict changes. It then resets the bridge's per-page state so nothing carries over
     * from the previous page. Both onPageLoaded and a restored onCreate call it.
     */
    public final void updateForUrl(String url) {
        WebView webView = this.webView;
        if (webView != null) {
            ShellConfig shellConfig = this.appConfig;
            boolean allowed = (shellConfig == null || shellConfig.allowedOrigins == null || !shellConfig.allowedOrigins.allowsUrl(url)) ? false : true;
            this.pageAllowed = allowed;
            JsBridge jsBridge = this.jsBridge;
            if (jsBridge != null && allowed && !this.jsBridgeAttached) {
                // As documented for WebView, a newly added interface becomes visible to script
                // only after the next page load.
                webView.addJavascriptInterface(jsBridge, "SelteRexShell");
                this.jsBridgeAttached = true;
            } else if (!allowed && this.jsBridgeAttached) {
                webView.removeJavascriptInterface("SelteRexShell");
                this.jsBridgeAttached = false;
            }
            BridgeInstaller bridgeInstaller = this.appBridge;
            if (bridgeInstaller != null) {
                // The session token is the normalized origin of an allowed page, and null
                // otherwise.
                String origin = allowed ? WebShellUtils.normalizeOrigin(url) : null;
                bridgeInstaller.session.token = origin;
                PageBinding pageBinding = bridgeInstaller.pageBinding;
                if (pageBinding != null) {
                    // Drops the reply proxy from the previous page so replies do not go to a page
                    // that has navigated away.
                    pageBinding.replyProxy = null;
                }
                // Drop any picker request that belongs to the previous page.
                ResultLauncher pickers = bridgeInstaller.pickers;
                // Clears the field before discarding the request, so nothing else can pick the
                // request up while it is discarded.
                ResultLauncher pending = (ResultLauncher) pickers.request;
                if (pending != null) {
                    pickers.request = null;
                    LaunchSupport.discard((ResultLauncher) pending.request);
                }
                // Resets the page and the web bridge, then publishes the new state with syncState,
                // in that order.
                bridgeInstaller.resetPage();
                bridgeInstaller.webBridge.reset();
                bridgeInstaller.syncState();
            }
        }
    }

    /**
     * After a configuration change, syncs the bridge and pushes the current orientation and color
     * scheme to the callbacks set on those streams; a stream without a callback is skipped.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            bridgeInstaller.syncState();
            ShellServices shellServices = bridgeInstaller.services;
            ConfigModule configModule = shellServices.orientationStream;
            ShellCallback emitter = configModule.callback;
            if (emitter != null) {
                emitter.invoke(configModule.source.orientation());
            }
            ConfigModule configModule2 = shellServices.colorSchemeStream;
            ShellCallback emitter2 = configModule2.callback;
            if (emitter2 != null) {
                emitter2.invoke(configModule2.source.colorScheme());
            }
        }
    }

    /**
     * Builds the whole screen. The launch support object is installed before super.onCreate; the
     * API 31 variant is used on 31 and higher.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        (Build.VERSION.SDK_INT >= 31 ? new LaunchSupportApi31(this) : new LaunchSupport(this)).install();
        super.onCreate(savedInstanceState);
        this.permissionHelper = new PermissionQueue(this);
        ActivityResultContracts chooserContract = new ActivityResultContracts(1);
        // Activity result launchers must be registered before the activity is started, which is
        // why both are created here in onCreate.
        this.fileChooserLauncher = registerForActivityResult(new MainActivityListener(this), chooserContract);
        this.captureLauncher = new LaunchSupport(this);
        ResultLauncher resultLauncher = new ResultLauncher();
        ActivityResultContracts pickerContract = new ActivityResultContracts(1);
        // The picker launcher's registration is stored on the ResultLauncher, whose dispatcher is
        // given that same launcher.
        resultLauncher.owner = registerForActivityResult(new ResultDispatcher(2, resultLauncher), pickerContract);
        this.pickerLauncher = resultLauncher;
        // Remote WebView debugging is turned on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        ShellConfig config;
        try {
            // A failed configuration load shows an error screen instead of the web content. The
            // method returns early, so no WebView, bridge, network monitor or back callback is
            // created, and every later lifecycle method finds those fields null.
            config = WebShellUtils.loadAppConfig(this);
        } catch (AppConfigException e) {
            String message = e.getMessage();
            if (message == null) {
                // A message-less exception still shows the error panel, with an empty body.
                message = "";
            }
            int barColor = EdgeToEdge.DEFAULT_LIGHT_SCRIM;
            DarkModeDetector barMode = DarkModeDetector.FROM_RESOURCES;
            EdgeToEdge.enable(this, new SystemBarStyle(0, 0, 0, barMode), new SystemBarStyle(EdgeToEdge.DEFAULT_LIGHT_SCRIM, EdgeToEdge.DEFAULT_DARK_SCRIM, 0, barMode));
            FrameLayout rootLayout = new FrameLayout(this);
            rootLayout.setBackgroundColor(Color.WHITE);
            this.rootLayout = rootLayout;
            setContentView(rootLayout);
            MainActivityListener insetsListener = new MainActivityListener(this);
            ViewCompat.setOnApplyWindowInsetsListener(this.rootLayout, insetsListener);
            ErrorView errorView = this.errorPanel;
            if (errorView == null) {
                // The error panel is created only if one does not already exist.
                errorView = new ErrorView(this, this.rootLayout, Color.WHITE, new MainActivityAction(this, 3));
                this.errorPanel = errorView;
            }
            errorView.show(getString(ai.selterex.app.shell.R.string.shell_error_config_title), message, null, false);
            return;
        }
        this.appConfig = config;
        // Content draws behind the system bars; the inset listener on rootLayout handles padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        EdgeToEdge.enable(this, systemBarStyle(config.theme.colorScheme), systemBarStyle(config.theme.colorScheme));
        // Maps the configured orientation: ordinal 0 is unspecified, 1 is user portrait and 2 is
        // user landscape. Any other ordinal throws.
        int ordinal = config.orientation.ordinal();
        int requestedOrientation;
        if (ordinal == 0) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (ordinal == 1) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        } else if (ordinal == 2) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        setRequestedOrientation(requestedOrientation);
        // Only bundled content gets an asset handler, mounted at "/"; each handler is wrapped in a
        // PathMatcher, and the list goes to the web client in createWebView.
        if (config.source == ContentSource.BUNDLED) {
            ArrayList pathHandlers = new ArrayList();
            AssetHelper assetHandler = new AssetHelper(this);
            pathHandlers.add(new androidx.core.util.Pair("/", assetHandler));
            ArrayList pathMatchers = new ArrayList();
            int size = pathHandlers.size();
            for (int i = 0; i < size; i++) {
                androidx.core.util.Pair pathHandler = (androidx.core.util.Pair) pathHandlers.get(i);
                AssetHelper handler = (AssetHelper) pathHandler.second;
                pathMatchers.add(new PathMatcher(handler));
            }
            this.assetPathMatchers = pathMatchers;
        }
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(config.theme.backgroundColor);
        this.rootLayout = rootLayout;
        setContentView(rootLayout);
        MainActivityListener insetsListener = new MainActivityListener(this);
        ViewCompat.setOnApplyWindowInsetsListener(this.rootLayout, insetsListener);
        OrientationMode orientationMode = config.orientation;
        // The window controller is created before the bridge because UiHandler and the bridge's
        // listener task both receive it.
        ShellWindowController windowController = new ShellWindowController(this, this.rootLayout, orientationMode);
        this.windowController = windowController;
        MainActivityAction reloadAction = new MainActivityAction(this, 0);
        NetworkMonitor networkMonitor = new NetworkMonitor(this, reloadAction);
        this.networkMonitor = networkMonitor;
        List declaredMethods = AllowedMethods.ALLOWED_METHODS;
        PermissionQueue permissionQueue = this.permissionHelper;
        ResultLauncher pickers = this.pickerLauncher;
        LaunchSupport captures = this.captureLauncher;
        MainActivityAction hapticsAction = new MainActivityAction(this, 1);
        MainActivityAction sessionAction = new MainActivityAction(this, 2);
        BridgeConfig bridgeConfig = config.bridge;
        BridgeInstaller bridgeInstaller;
        // The bridge is built only when the config has a bridge section with at least one enabled
        // namespace; otherwise appBridge stays null and every bridge hook in the lifecycle methods
        // is skipped.
        if (bridgeConfig != null && !((LinkedHashSet) bridgeConfig.enabledNamespaces).isEmpty()) {
            Dispatcher dispatcher = new Dispatcher();
            SessionState sessionState = new SessionState();
            // A new session starts with counter 1 and a nonce from generateHexId.
            sessionState.sessionCounter = 1;
            sessionState.nonce = WebShellUtils.generateHexId();
            DeviceInfoProvider deviceInfo = new DeviceInfoProvider(this);
            LifecycleProvider lifecycleProvider = new LifecycleProvider();
            // The lifecycle state starts as "background" until onResume reports "active".
            lifecycleProvider.state = "background";
            PermissionRegistry permissionRegistry = new PermissionRegistry(this);
            FileRegistry fileRegistry = new FileRegistry();
            CallRegistry callRegistry = new CallRegistry(0);
            SessionRegistry sessionRegistry = new SessionRegistry(dispatcher, sessionAction);
            EngineHolder engineHolder = new EngineHolder();
            PageBinding pageBinding;
            // A page binding with the allowed origins exists only when the message listener
            // feature is available; its message handler reaches the engine through engineHolder,
            // which is filled in once WebBridge exists.
            if (WebShellUtils.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
                LinkedHashSet origins = (LinkedHashSet) bridgeConfig.allowedOrigins;
                PickResultHandler messageHandler = new PickResultHandler(engineHolder, dispatcher);
                pageBinding = new PageBinding(origins, messageHandler);
                engineHolder.binding = pageBinding;
            } else {
                pageBinding = null;
            }
            AtomicReference pendingReplies = new AtomicReference();
            boolean usesMessageListener = pageBinding != null;
            CancelFlag channelState = new CancelFlag();
            // Initial guess at the transport, based only on whether a binding exists;
            // createWebView replaces it with whether attachment actually succeeded.
            channelState.webMessageSupported = usesMessageListener;
            PermissionGate permissionBroker = new PermissionGate(bridgeConfig, this, channelState, permissionRegistry, permissionQueue);
            CallGate callGate = new CallGate();
            BridgeConfig locationConfig = new BridgeConfig(this, dispatcher);
            StorageConfig storageConfig = new StorageConfig(this);
            ConfigModule insetsStream = new ConfigModule(deviceInfo, 1);
            ConfigModule keyboardStream = new ConfigModule(deviceInfo, 2);
            ConfigModule orientationStream = new ConfigModule(deviceInfo, 3);
            ConfigModule colorSchemeStream = new ConfigModule(deviceInfo, 0);
            LocationModule lifecycleModule = new LocationModule(lifecycleProvider);
            NetworkChannel networkChannel = new NetworkChannel(deviceInfo, networkMonitor, dispatcher);
            DeferredTask lifecycleTask = new DeferredTask(3, lifecycleProvider);
            BatteryModule batteryModule = new BatteryModule(deviceInfo, dispatcher, lifecycleTask);
            LocationModule locationModule = new LocationModule(locationConfig, dispatcher);
            NotificationsChannel notificationChannel = new NotificationsChannel();
            PackageManager packageManager = getPackageManager();
            Pair versionInfo;
            try {
                int sdkInt = Build.VERSION.SDK_INT;
                PackageInfo packageInfo;
                // API 33 and higher use the flags-object overload of getPackageInfo, while older
                // levels pass 0.
                if (sdkInt >= 33) {
                    packageInfo = packageManager.getPackageInfo(getPackageName(), PackageFlags.defaultPackageInfoFlags());
                } else {
                    packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                }
                String versionName = packageInfo.versionName;
                if (versionName == null) {
                    versionName = "";
                }
                long versionCode;
                // The long version code is read on API 28 and higher; older levels use the int
                // field, widened.
                if (sdkInt >= 28) {
                    versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);
                } else {
                    versionCode = packageInfo.versionCode;
                }
                versionInfo = new Pair(versionName, Long.valueOf(versionCode));
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the version falls back to an empty name and code
                // 0 instead of aborting startup.
                versionInfo = new Pair("", Long.valueOf(0L));
            }
            String versionName = (String) versionInfo.getFirst();
            long versionCode = ((Number) versionInfo.getSecond()).longValue();
            String packageName = getPackageName();
            DeferredTask sinkTask = new DeferredTask(4, engineHolder);
            TransportSelector listenerFlag = new TransportSelector(channelState, 0);
            TransportSelector fallbackFlag = new TransportSelector(channelState, 1);
            DeferredTask permissionTask = new DeferredTask(5, permissionQueue);
            ShellInfoMethods shellInfoMethods = new ShellInfoMethods(config, permissionRegistry, versionName, versionCode, packageName, sinkTask, listenerFlag, fallbackFlag, permissionTask);
            DeviceStatusMethods deviceStatusMethods = new DeviceStatusMethods(1, deviceInfo);
            UiHandler uiHandler = new UiHandler(deviceInfo, windowController);
            HapticsHandler hapticsHandler = new HapticsHandler(hapticsAction);
            ExternalOpenMode linkRules = config.openMode;
            int primaryColor = config.theme.primaryColor;
            NavigationHandler navigationHandler = new NavigationHandler(this, linkRules, primaryColor, sessionRegistry);
            LocationHandler locationHandler = new LocationHandler(locationConfig, dispatcher);
            boolean autoRequest = config.features.microphone;
            PermissionsHandler permissionsHandler = new PermissionsHandler(this, permissionQueue, permissionRegistry, permissionBroker, autoRequest);
            FilePickerBridge capturePicker = new FilePickerBridge(this, pickers, fileRegistry, captures, dispatcher, callGate);
            FilePickerBridge documentPicker = new FilePickerBridge(this, pickers, fileRegistry, storageConfig, dispatcher, callGate);
            ClipboardShareMethods shareMethods = new ClipboardShareMethods(this, fileRegistry, 1);
            MainActivityAction clipboardAction = new MainActivityAction(this, 4);
            ClipboardShareMethods clipboardMethods = new ClipboardShareMethods(this, clipboardAction, 0);
            ShellCallback notificationCallback = new ShellCallback(3, notificationChannel);
            // Every message handler goes to WebBridge in this list, and its ResultSink members are
            // also collected as page listeners below.
            List handlers = CollectionsKt.listOf(new MessageHandler[]{shellInfoMethods, deviceStatusMethods, uiHandler, hapticsHandler, navigationHandler, locationHandler, permissionsHandler, capturePicker, documentPicker, shareMethods, clipboardMethods, new NotificationHandler(this, notificationCallback),
                    new DeviceStatusMethods(2, deviceInfo), new DeviceStatusMethods(0, deviceInfo), new DeviceStatusMethods(3, deviceInfo), new DeviceStatusMethods(4, lifecycleProvider)});
            List streams = CollectionsKt.listOf(new StreamSource[]{insetsStream, keyboardStream, orientationStream, colorSchemeStream, lifecycleModule, networkChannel, batteryModule, locationModule, notificationChannel});
            SubscriptionManager subscriptionManager = new SubscriptionManager(dispatcher);
            String sdkVersion = (String) bridgeConfig.sdkVersion;
            PermissionResultHandler replySender = new PermissionResultHandler(dispatcher, channelState, pageBinding, pendingReplies, 2);
            WebBridge webBridge = new WebBridge(sessionState, permissionBroker, dispatcher, callRegistry, subscriptionManager, sessionRegistry, sdkVersion, handlers, streams, replySender);
            engineHolder.engine = webBridge;
            webBridge.listener = new DeferredTask(1, windowController);
            // Every declared method must have a handler, and every handler must be declared.
            Set routed = CollectionsKt.toSet(webBridge.methods.keySet());
            Set declared = CollectionsKt.toSet(AllowedMethods.ALLOWED_METHODS);
            if (!routed.equals(declared)) {
                Set unrouted = SetsKt.minus(declared, routed);
                Set undeclared = SetsKt.minus(routed, declared);
                throw new IllegalStateException("app2web registry drift: declared-but-unrouted=" + unrouted + " routed-but-undeclared=" + undeclared);
            }
            SyncInterface syncInterface = new SyncInterface(webBridge);
            ShellCallback fallbackCallback = new ShellCallback(2, webBridge);
            FallbackSyncInterface fallbackInterface = new FallbackSyncInterface(webBridge, fallbackCallback);
            LinkedHashSet scriptOrigins = (LinkedHashSet) bridgeConfig.allowedOrigins;
            ShellWindowController startScript = new ShellWindowController(this, scriptOrigins);
            // Queues a task on the dispatcher's background executor, which onDestroy shuts down.
            dispatcher.runInBackground(new DeferredTask(2, captures));
            ArrayList pageListeners = new ArrayList();
            for (Object handler : handlers) {
                if (handler instanceof ResultSink) {
                    pageListeners.add(handler);
                }
            }
            ShellServices services = new ShellServices(insetsStream, keyboardStream, orientationStream, colorSchemeStream, lifecycleModule, batteryModule, notificationChannel);
            // The installer holds the shared dispatcher, registries, transports and streams used
            // by the lifecycle methods. It is assigned to appBridge before createWebView, which
            // reads that field.
            bridgeInstaller = new BridgeInstaller(webBridge, sessionState, dispatcher, callRegistry, pageListeners, deviceInfo, lifecycleProvider, pageBinding, pendingReplies, channelState, syncInterface, fallbackInterface, startScript, pickers, fileRegistry, windowController, services);
        } else {
            bridgeInstaller = null;
        }
        this.appBridge = bridgeInstaller;
        SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(this);
        // Pull-to-refresh is enabled only when the config allows it, and the spinner uses the
        // theme's primary color.
        swipeRefreshLayout.setEnabled(config.pullToRefresh);
        WindowStyle theme = config.theme;
        swipeRefreshLayout.setColorSchemeColors(new int[]{theme.primaryColor});
        swipeRefreshLayout.setOnRefreshListener(new PickResultHandler(this, swipeRefreshLayout));
        this.swipeRefresh = swipeRefreshLayout;
        this.rootLayout.addView(swipeRefreshLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The WebView goes inside the refresh layout, so pulling down on the page triggers the
        // refresh listener.
        WebView newWebView = createWebView(config);
        swipeRefreshLayout.addView(newWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.webView = newWebView;
        // A horizontal bar from 0 to 100 with a transparent track, hidden until progress is
        // reported.
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setIndeterminate(false);
        progressBar.setProgressTintList(ColorStateList.valueOf(theme.primaryColor));
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        progressBar.setVisibility(View.INVISIBLE);
        this.progressBar = progressBar;
        // Converts 3 dp to pixels and rounds to nearest; at density 2.75 that is 8.25 + 0.5 =
        // 8.75, stored as 8 px.
        int barHeight = (int) ((3 * getResources().getDisplayMetrics().density) + 0.5f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
        layoutParams.gravity = Gravity.TOP;
        this.rootLayout.addView(progressBar, layoutParams);
        // A fresh start, or a saved bundle that restores nothing, shows the splash and loads the
        // configured URL. Otherwise the restored URL, or an empty string if it is null, goes
        // through updateForUrl, because no page load runs to do it.
        if (savedInstanceState == null || newWebView.restoreState(savedInstanceState) == null) {
            SplashView splashView = new SplashView(this, this.rootLayout, theme);
            splashView.container.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // The splash dismisses itself after 8000 ms at the latest; onDestroy cancels this
            // post.
            splashView.handler.postDelayed(splashView.dismissAction, 8000L);
            this.launchOverlay = splashView;
            // Keeps the progress bar drawn above the splash that was just added.
            progressBar.bringToFront();
            newWebView.loadUrl(config.url);
        } else {
            String url = newWebView.getUrl();
            if (url == null) {
                url = "";
            }
            updateForUrl(url);
        }
        // Sets the initial enabled state before registering; tying the callback to this activity's
        // lifecycle removes it when the activity is destroyed.
        updateBackState();
        ((OnBackPressedDispatcher) onBackPressedDispatcher.getValue()).addCallback(this, this.backPressController);
    }

    /**
     * Releases everything onCreate built. The bridge is detached, the window restored and the
     * dispatcher stopped: its flag is set, queued main-thread work removed and the executor shut
     * down. appBridge is cleared before destroyWebView, so the bridge is detached only once.
     */
    @Override
    public final void onDestroy() {
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            bridgeInstaller.detach();
            bridgeInstaller.windowController.restoreWindow();
            Dispatcher dispatcher = bridgeInstaller.dispatcher;
            dispatcher.shutdown = true;
            dispatcher.mainHandler.removeCallbacksAndMessages(null);
            dispatcher.executor.shutdownNow();
        }
        this.appBridge = null;
        SplashView splashView = this.launchOverlay;
        if (splashView != null) {
            // Marks the splash dismissed and cancels its timed dismissal and animation before
            // removing it, so no callback runs against the removed view.
            splashView.dismissed = true;
            splashView.handler.removeCallbacks(splashView.dismissAction);
            splashView.animate().cancel();
            splashView.container.removeView(splashView);
        }
        this.launchOverlay = null;
        ErrorView errorView = this.errorPanel;
        if (errorView != null) {
            WebView webView2 = errorView.webView;
            if (webView2 != null) {
                errorView.webView = null;
                errorView.container.removeView(webView2);
                webView2.destroy();
            }
        }
        this.errorPanel = null;
        ValueCallback valueCallback = this.filePathCallback;
        // A chooser still open at destruction is answered with null so the WebView's request
        // finishes.
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        this.filePathCallback = null;
        // The WebView is destroyed before super.onDestroy.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // Pauses the WebView and, as WebView documents, pauseTimers pauses layout, parsing and
        // JavaScript timers for every WebView in the process.
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.pauseTimers();
        }
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            // Pauses the bridge, then moves the lifecycle to "inactive" and pushes that state to
            // the lifecycle stream's listener if one is set.
            bridgeInstaller.webBridge.setPaused(true);
            bridgeInstaller.lifecycle.setState("inactive");
            LocationModule lifecycleStream = bridgeInstaller.services.lifecycleStream;
            ShellCallback emitter = (ShellCallback) lifecycleStream.listener;
            if (emitter != null) {
                emitter.invoke(((LifecycleProvider) lifecycleStream.source).getState());
            }
        }
        super.onPause();
    }

    /**
     * Resumes the WebView and its timers after super.onResume, reversing onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.resumeTimers();
        }
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            // The state becomes "active" and is synced before the bridge is unpaused; the listener
            // then receives the new state.
            bridgeInstaller.lifecycle.setState("active");
            bridgeInstaller.syncState();
            bridgeInstaller.webBridge.setPaused(false);
            ShellServices shellServices = bridgeInstaller.services;
            LocationModule lifecycleStream = shellServices.lifecycleStream;
            ShellCallback emitter = (ShellCallback) lifecycleStream.listener;
            if (emitter != null) {
                emitter.invoke(((LifecycleProvider) lifecycleStream.source).getState());
            }
            BatteryModule batteryModule = shellServices.batteryStream;
            // Battery data is refreshed and pushed only when the battery stream has a callback.
            if (batteryModule.callback != null) {
                batteryModule.scheduleRefresh();
                batteryModule.pushState();
            }
        }
    }

    /**
     * Saves the WebView's history into the same bundle that onCreate passes to restoreState.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        WebView webView = this.webView;
        if (webView != null) {
            webView.saveState(savedInstanceState);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        NetworkMonitor networkMonitor = this.networkMonitor;
        // Registers the default network callback at most once; if registration throws, registered
        // stays false and the next onStart tries again.
        if (networkMonitor != null && !networkMonitor.registered) {
            ConnectivityManager connectivityManager = networkMonitor.connectivityManager;
            if (connectivityManager != null) {
                try {
                    connectivityManager.registerDefaultNetworkCallback(networkMonitor.callback);
                    networkMonitor.registered = true;
                } catch (RuntimeException unused) {
                }
            }
        }
    }

    @Override
    public final void onStop() {
        NetworkMonitor networkMonitor = this.networkMonitor;
        // The flag is cleared before unregistering, so a failed unregister is not retried by later
        // calls; without a monitor or registration nothing is done.
        if (networkMonitor != null && networkMonitor.registered) {
            networkMonitor.registered = false;
            try {
                ConnectivityManager connectivityManager2 = networkMonitor.connectivityManager;
                if (connectivityManager2 != null) {
                    connectivityManager2.unregisterNetworkCallback(networkMonitor.callback);
                }
            } catch (RuntimeException unused) {
            }
        }
        BridgeInstaller bridgeInstaller = this.appBridge;
        if (bridgeInstaller != null) {
            // Reports "background" to the lifecycle stream, matching the initial state set in
            // onCreate.
            bridgeInstaller.lifecycle.setState("background");
            LocationModule lifecycleStream = bridgeInstaller.services.lifecycleStream;
            ShellCallback emitter = (ShellCallback) lifecycleStream.listener;
            if (emitter != null) {
                emitter.invoke(((LifecycleProvider) lifecycleStream.source).getState());
            }
        }
        super.onStop();
    }

    /**
     * Decides whether this activity should take back presses. It does so when a custom view is
     * showing, when the WebView can go back, or when the bridge is active and its session has a
     * back handler; every other case, including no bridge, disables it. For example, no custom
     * view, no history and an inactive bridge give false.
     */
    public final void updateBackState() {
        BackPressController backPressController = this.backPressController;
        boolean enabled = true;
        View view = this.customView;
        if (view == null) {
            WebView webView = this.webView;
            if (webView == null || !webView.canGoBack()) {
                BridgeInstaller bridgeInstaller = this.appBridge;
                if (bridgeInstaller != null) {
                    WebBridge webBridge = bridgeInstaller.webBridge;
                    if (!webBridge.active || !webBridge.sessions.backHandlerActive) {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
            }
        }
        backPressController.enabled = enabled;
        Function0 backCallback = backPressController.backCallback;
        // The controller's callback runs after each update, whether or not the value changed.
        if (backCallback != null) {
            backCallback.invoke();
        }
    }
}
