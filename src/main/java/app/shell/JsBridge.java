/*
 * Exposes one page-callable method. It checks the notifications flag and the title on the calling
 * thread. On the UI thread it then checks whether the bridge is allowed and whether a permission
 * helper exists. Only then does it request POST_NOTIFICATIONS with a handler that carries the
 * title and body.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.webkit.JavascriptInterface;

/** The legacy JavaScript interface {@code SelteRexShell}. */
public final class JsBridge {
    public final ShellConfig config;
    public final MainActivity activity;

    public JsBridge(ShellConfig config, MainActivity activity) {
        this.config = config;
        this.activity = activity;
    }

    /** Posts a notification once POST_NOTIFICATIONS is granted; pages on untrusted origins are ignored. */
    @JavascriptInterface
    public final void showNotification(final String title, final String body) {
        // A null title, or notifications switched off in the config, drops the request with no
        // reply to the page.
        if (!this.config.features.notifications || title == null) {
            return;
        }
        final MainActivity activity = this.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The allowed check is made when the UI task runs, not when the page called. A
                // null body is passed on as an empty string.
                if (activity.isBridgeAllowed() && activity.permissionHelper != null) {
                    activity.permissionHelper.request(new String[]{"android.permission.POST_NOTIFICATIONS"},
                            new MediaPermissionHandler(activity, title, body != null ? body : "", 1));
                }
            }
        });
    }
}
