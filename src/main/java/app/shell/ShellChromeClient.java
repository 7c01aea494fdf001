/*
 * Routes the WebView's browser-level events to the shell activity: geolocation, camera and
 * microphone prompts, load progress, console messages, fullscreen video and file choosers. A
 * permission prompt is passed on only when a config is loaded, the bridge is allowed, the matching
 * feature flag is on and the page origin is on the allow list; otherwise it is denied at once.
 * Requests that pass go to the activity's permission queue, together with a handler that answers
 * the WebView after the Android prompt. Fullscreen and chooser state are kept on the activity,
 * where hideCustomView and openFileChooser pick them up.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ShellChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public ShellChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    // --- Geolocation ---

    @Override
    public void onGeolocationPermissionsShowPrompt(
            String origin, GeolocationPermissions.Callback callback) {
        // Without a callback there is nothing to answer.
        if (callback == null) return;
        if (origin == null) {
            // Passing false for both allow and retain denies only this request, and a missing
            // origin is denied with an empty string.
            callback.invoke("", false, false);
            return;
        }
        MainActivity activity = this.activity;
        ShellConfig config = activity.appConfig;
        if (config == null || !activity.isBridgeAllowed()
                || !config.features.geolocation
                || !config.allowedOrigins.allowsUrl(origin)) {
            callback.invoke(origin, false, false);
            return;
        }
        PermissionQueue permissionHelper = activity.permissionHelper;
        if (permissionHelper == null) {
            // throwUninitializedPropertyAccessException always throws, so the following throw null
            // never runs. The same pair recurs below.
            Intrinsics.throwUninitializedPropertyAccessException("permissions");
            throw null;
        }
        // Both location permissions are requested together. The handler keeps the origin and
        // callback so the WebView is answered once the system prompt resolves.
        permissionHelper.request(new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, new PermissionResultHandler(activity, config, origin, callback, 1));
    }

    // --- Camera / microphone ---

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (request == null) return;
        MainActivity activity = this.activity;
        ShellConfig config = activity.appConfig;
        if (config == null) {
            request.deny();
            return;
        }
        FeatureFlags features = config.features;
        // This path checks the request's origin Uri with allows(), while the geolocation path
        // checks a string with allowsUrl().
        if (!activity.isBridgeAllowed() || !config.allowedOrigins.allows(request.getOrigin())) {
            request.deny();
            return;
        }
        String[] wanted = request.getResources();
        if (wanted == null) wanted = new String[] {};

        // The two lists run in parallel: androidPermissions holds the runtime permissions to
        // request, and grantable holds the matching WebView resources. For example, a page that
        // wants video and audio while only the camera flag is on gets CAMERA requested and video
        // alone grantable. Other resources are never granted.
        List<String> androidPermissions = new ArrayList<>(2);
        List<String> grantable = new ArrayList<>(2);
        if (ArraysKt.contains(wanted, PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                && features.camera) {
            androidPermissions.add(Manifest.permission.CAMERA);
            grantable.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        }
        if (ArraysKt.contains(wanted, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
                && features.microphone) {
            androidPermissions.add(Manifest.permission.RECORD_AUDIO);
            grantable.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        }
        // Nothing that may be granted: deny the whole request.
        if (grantable.isEmpty()) {
            request.deny();
            return;
        }
        PermissionQueue permissionHelper = activity.permissionHelper;
        if (permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissions");
            throw null;
        }
        permissionHelper.request(
                androidPermissions.toArray(new String[0]),
                new PermissionResultHandler(activity, config, request, grantable, 0));
    }

    // --- Progress ---

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        MainActivity activity = this.activity;
        // Reaching 100 dismisses the splash and clears the reference, so later loads that reach
        // 100 do not touch it again.
        if (newProgress >= 100) {
            SplashView splashView = activity.launchOverlay;
            if (splashView != null) splashView.dismiss();
            activity.launchOverlay = null;
        }
        ProgressBar progressBar = activity.progressBar;
        if (progressBar == null) return;
        progressBar.setProgress(newProgress);
        // The bar is visible only from 1 to 99. Hiding it with INVISIBLE rather than GONE keeps
        // its layout space.
        progressBar.setVisibility(
                newProgress >= 1 && newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
            consoleMessage.sourceId();
            consoleMessage.lineNumber();
            consoleMessage.message();
            Objects.toString(messageLevel);
        }
        // Returns true for every message, which tells the WebView the message was handled.
        return true;
    }

    @Override
    public void onShowCustomView(View customView, CustomViewCallback customViewCallback) {
        // If either argument is missing the request is refused. A callback that did arrive is told
        // the view is hidden, so the page leaves fullscreen.
        if (customView == null || customViewCallback == null) {
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();
            return;
        }
        MainActivity activity = this.activity;
        // Only one custom view is shown at a time, and a second request is hidden at once.
        if (activity.customView != null) {
            customViewCallback.onCustomViewHidden();
            return;
        }
        // The view and callback are stored on the activity so hideCustomView can later remove the
        // view and answer the callback.
        activity.customView = customView;
        activity.customViewCallback = customViewCallback;
        customView.setBackgroundColor(Color.BLACK);
        ViewGroup root = activity.rootLayout;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        root.addView(customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        View swipeRefresh = activity.swipeRefresh;
        // The main content is hidden while the fullscreen view covers the root.
        if (swipeRefresh != null) swipeRefresh.setVisibility(View.GONE);
        Window window = activity.getWindow();
        FrameLayout controllerRoot = activity.rootLayout;
        if (controllerRoot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, controllerRoot);
        {
            // System bars are hidden, and a swipe brings them back only for a moment. The screen
            // is kept on while the fullscreen view plays.
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            insetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FrameLayout insetsRoot = activity.rootLayout;
        if (insetsRoot == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        // Insets are requested again so views react to the hidden bars, and back handling is
        // refreshed now that a custom view is recorded.
        ViewCompat.requestApplyInsets(insetsRoot);
        activity.updateBackState();
    }

    @Override
    public void onHideCustomView() {
        activity.hideCustomView();
    }

    // --- File upload (<input type="file">) ---

    @Override
    public boolean onShowFileChooser(
            WebView webView,
            ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning false tells the WebView this client will not answer. The config check comes
        // before the callback is stored.
        if (filePathCallback == null) return false;
        if (fileChooserParams == null) {
            // Missing parameters are answered with null, which the WebView treats as a cancelled
            // choice.
            filePathCallback.onReceiveValue(null);
            return true;
        }
        MainActivity activity = this.activity;
        ShellConfig config = activity.appConfig;
        if (config == null) return false;
        // Cancel a pending chooser before taking over its callback slot.
        ValueCallback<Uri[]> previous = activity.filePathCallback;
        // A still-pending chooser is answered with null so its page is not left waiting once its
        // callback is replaced.
        if (previous != null) previous.onReceiveValue(null);
        activity.filePathCallback = filePathCallback;
        boolean cameraRequested;
        {
            boolean cameraAvailable = false;
            // The camera is offered only when the bridge is allowed, the camera feature is on, the
            // accept list admits images and the device has a camera.
            if (activity.isBridgeAllowed() && config.features.camera) {
                boolean acceptsImages = true;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes != null) {
                    // Blank accept types alone put no restriction on the chooser.
                    boolean hasAcceptType = false;
                    for (String acceptType : acceptTypes) {
                        if (!StringsKt.isBlank(acceptType)) {
                            hasAcceptType = true;
                            break;
                        }
                    }
                    if (hasAcceptType) {
                        acceptsImages = false;
                        for (String acceptType : acceptTypes) {
                            String type = StringsKt.trim(acceptType).toString()
                             .toLowerCase(Locale.ROOT);
                            if (type.equals("*/*")
                                    || type.startsWith("image/")
                                    || MainActivity.IMAGE_EXTENSIONS.contains(type)) {
                                acceptsImages = true;
                                break;
                            }
                        }
                    }
                }
                cameraAvailable = acceptsImages && activity.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            }
            // Direct capture is requested only when the camera can be offered and the page enabled
            // capture.
            cameraRequested = cameraAvailable
                    && fileChooserParams.isCaptureEnabled();
            if (!cameraAvailable) {
                activity.openFileChooser(fileChooserParams, false, false);
                return true;
            }
        }
        PermissionQueue permissionHelper = activity.permissionHelper;
        if (permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissions");
            throw null;
        }
        // If CAMERA is already granted, the chooser opens with the camera option, and with direct
        // capture if it was requested.
        if (permissionHelper.isGranted(Manifest.permission.CAMERA)) {
            activity.openFileChooser(fileChooserParams, true, cameraRequested);
            return true;
        }
        // Capture without the permission requests CAMERA first, and the handler continues the
        // chooser once the prompt resolves.
        if (cameraRequested) {
            PermissionQueue cameraPermissionHelper = activity.permissionHelper;
            if (cameraPermissionHelper == null) {
                Intrinsics.throwUninitializedPropertyAccessException("permissions");
                throw null;
            }
            cameraPermissionHelper.request(
                    new String[] { Manifest.permission.CAMERA },
                    new MediaPermissionHandler(activity, filePathCallback, fileChooserParams, 0));
            return true;
        }
        // The camera could be offered but capture was not requested, so the chooser opens without
        // the camera rather than showing a prompt.
        activity.openFileChooser(fileChooserParams, false, false);
        return true;
    }
}
