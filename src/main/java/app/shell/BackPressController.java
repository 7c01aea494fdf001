package app.shell;

import ai.selterex.shell.MainActivity;

import app.bridge.BridgeInstaller;

import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.jvm.functions.Function0;

/**
 * Back-press state for {@link MainActivity}: a callback, an enabled flag and a listener list.
 */
public final class BackPressController {

    public final MainActivity activity;
    public Function0 backCallback;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;

    public BackPressController(MainActivity activity) {
        this.activity = activity;
        this.enabled = false;
        this.listeners = new CopyOnWriteArrayList();
    }

    /** Leaves full screen first; then lets a page that handles back decide; else goes back in the WebView or leaves. */
    public final void handleOnBackPressed() {
        MainActivity activity = this.activity;
        // A custom view, such as a full screen video, is closed before anything else, so back
        // never leaves the page while it shows.
        if (activity.customView != null) {
            activity.hideCustomView();
            return;
        }
        BridgeInstaller bridge = activity.appBridge;
        // A true result means the page will answer later through the callback. That callback calls
        // handleBack only if the page answers false, so returning here keeps the press from being
        // handled twice.
        if (bridge != null && bridge.webBridge.requestBack(new ShellCallback(0, activity))) {
            return;
        }
        activity.handleBack();
    }

}
