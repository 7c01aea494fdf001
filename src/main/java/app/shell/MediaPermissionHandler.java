/*
 * Resumes work after a runtime permission request. It receives the map of permission names to
 * grant results and, depending on kind, either reopens the pending file chooser or posts a
 * notification. Kind 0 expects a ValueCallback and FileChooserParams in callback and params; any
 * other kind expects the notification title and body as strings. A permission missing from the map
 * counts as denied.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Continues a file chooser or a notification once the requested runtime permission result arrives. */
public final class MediaPermissionHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final Object callback;
    public final Object params;

    public MediaPermissionHandler(MainActivity activity, Object callback, Object params, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final Object invoke(Object it) {
        Object params = this.params;
        Object callback = this.callback;
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                ValueCallback uploadCallback = (ValueCallback) callback;
                WebChromeClient.FileChooserParams fileParams = (WebChromeClient.FileChooserParams) params;
                Map granted = (Map) it;
                Intrinsics.checkNotNullParameter(granted, "granted");
                Boolean cameraGranted = (Boolean) granted.get("android.permission.CAMERA");
                boolean canCapture = cameraGranted != null ? cameraGranted.booleanValue() : false;
                // Re-use the still-pending request only when it's the same callback.
                if (activity.filePathCallback == uploadCallback) {
                    // The camera result sets both capture flags. When the camera is refused,
                    // openFileChooser is still called, with both flags false.
                    activity.openFileChooser(fileParams, canCapture, canCapture);
                }
                return Unit.INSTANCE;
            default:
                String title = (String) callback;
                String body = (String) params;
                Map result = (Map) it;
                Intrinsics.checkNotNullParameter(result, "result");
                Boolean notificationsGranted = (Boolean) result.get("android.permission.POST_NOTIFICATIONS");
                // The notification is shown only when the bridge is allowed and POST_NOTIFICATIONS
                // came back true.
                if (activity.isBridgeAllowed() && notificationsGranted != null ? notificationsGranted.booleanValue() : false) {
                    Intrinsics.checkNotNullParameter(title, "title");
                    // getAndIncrement on the shared counter gives each notification a new id, so a
                    // new one does not replace an earlier one.
                    NotificationHelper.showNotification(activity, title, body, NotificationHelper.notificationIds.getAndIncrement());
                }
                return Unit.INSTANCE;
        }
    }
}
