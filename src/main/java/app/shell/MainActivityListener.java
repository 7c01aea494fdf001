/*
 * Serves as both the activity-result callback for the web file chooser and the window-insets
 * listener for MainActivity. A chooser result becomes an array of URIs handed once to the pending
 * filePathCallback, which is cleared just before delivery. Insets become view padding. When a
 * bridge exists, they also become safe-area and keyboard JSON: the JSON is stored on the bridge's
 * device info, synced, and pushed to any registered stream listeners.
 */
package app.shell;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import ai.selterex.shell.MainActivity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import app.bridge.BridgeInstaller;
import app.bridge.ConfigModule;
import app.bridge3.DeviceInfoProvider;
import app.bridge3.ScaleRounder;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/** Delivers file chooser results and applies window insets for {@link MainActivity}. */
public final class MainActivityListener implements ActivityResultCallback, OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object output) {
        ActivityResult result = (ActivityResult) output;
        Intrinsics.checkNotNullParameter(result, "it");
        // The camera URI is read and cleared up front, so it serves only this result and cannot
        // carry over into a later chooser result.
        Uri cameraUri = activity.cameraUri;
        activity.cameraUri = null;
        // A cancelled or failed pick still answers the pending callback, with null.
        if (result.resultCode != Activity.RESULT_OK) {
            ValueCallback callback = activity.filePathCallback;
            if (callback != null) {
                activity.filePathCallback = null;
                callback.onReceiveValue(null);
                return;
            }
        } else {
            Intent data = result.data;
            ClipData clipData = data != null ? data.getClipData() : null;
            Uri uriData = data != null ? data.getData() : null;
            Uri[] results;
            // URIs are taken first from ClipData (multiple picks), then from the single data URI,
            // then from the camera capture URI, else the result is null. For example, picking
            // three images yields a three-element array even if data also carries a URI.
            if (clipData != null && clipData.getItemCount() > 0) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                    Intrinsics.checkNotNullExpressionValue(results[i], "getUri(...)");
                }
            } else if (uriData != null) {
                results = new Uri[]{ uriData };
            } else if (cameraUri != null) {
                results = new Uri[]{ cameraUri };
            } else {
                results = null;
            }
            // Clearing the field before invoking means the result is delivered at most once. With
            // no pending callback, the result is dropped.
            ValueCallback callback = activity.filePathCallback;
            if (callback != null) {
                activity.filePathCallback = null;
                callback.onReceiveValue(results);
                return;
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // JSONObject.put declares JSONException; it is rethrown unchecked.
        try {
            MainActivity activity = this.activity;
            Intrinsics.checkNotNullParameter(view, "view");
            Insets insets;
            // While customView is set, left, top and right padding drop to zero and bottom padding
            // follows only the keyboard.
            if (activity.customView != null) {
                insets = Insets.NONE;
            } else {
                insets = insetsCompat.getInsets(647); // Type.systemBars() + Type.displayCutout()
            }
            Intrinsics.checkNotNull(insets);
            Insets ime = insetsCompat.getInsets(WindowInsetsCompat.Type.ime());
            Intrinsics.checkNotNullExpressionValue(ime, "getInsets(...)");
            // Bottom padding takes the larger of the bar inset and the keyboard height. With a 48
            // px bar and an 800 px keyboard, the bottom padding is 800 px, not 848.
            view.setPadding(insets.left, insets.top, insets.right, Math.max(insets.bottom, ime.bottom));

            BridgeInstaller bridge = activity.appBridge;
            if (bridge != null) {
                float density = activity.getResources().getDisplayMetrics().density;
                DeviceInfoProvider deviceInfo = bridge.deviceInfo;
                // The safe area comes from the raw insets even while customView zeroes the
                // padding.
                Insets safeInsets = insetsCompat.getInsets(647); // Type.systemBars() + Type.displayCutout()
                Intrinsics.checkNotNullExpressionValue(safeInsets, "getInsets(...)");
                Insets imeInsets = insetsCompat.getInsets(WindowInsetsCompat.Type.ime());
                Intrinsics.checkNotNullExpressionValue(imeInsets, "getInsets(...)");
                // Each pixel value passes through a ScaleRounder built from the display density
                // before it goes into the JSON.
                ScaleRounder toDp = new ScaleRounder(density);
                JSONObject safeAreaJson = new JSONObject()
                    .put("top", ((Number) toDp.invoke(Integer.valueOf(safeInsets.top))).intValue())
                    .put("right", ((Number) toDp.invoke(Integer.valueOf(safeInsets.right))).intValue())
                    .put("bottom", ((Number) toDp.invoke(Integer.valueOf(safeInsets.bottom))).intValue())
                    .put("left", ((Number) toDp.invoke(Integer.valueOf(safeInsets.left))).intValue());
                Intrinsics.checkNotNullExpressionValue(safeAreaJson, "put(...)");
                deviceInfo.insets = safeAreaJson;
                JSONObject keyboardJson = new JSONObject()
                    .put("visible", imeInsets.bottom > 0)
                    .put("heightDp", ((Number) toDp.invoke(Integer.valueOf(imeInsets.bottom))).intValue());
                Intrinsics.checkNotNullExpressionValue(keyboardJson, "put(...)");
                deviceInfo.keyboard = keyboardJson;
                // syncState runs after both JSON objects are stored; each stream listener, if
                // registered, then receives the stored object.
                bridge.syncState();

                ConfigModule safeAreaChannel = bridge.services.insetsStream;
                ShellCallback safeAreaListener = safeAreaChannel.callback;
                if (safeAreaListener != null) {
                    safeAreaListener.invoke(safeAreaChannel.source.insets);
                }
                ConfigModule keyboardChannel = bridge.services.keyboardStream;
                ShellCallback keyboardListener = keyboardChannel.callback;
                if (keyboardListener != null) {
                    keyboardListener.invoke(keyboardChannel.source.keyboard);
                }
            }
            // Returning CONSUMED stops these insets from being dispatched to child views.
            return WindowInsetsCompat.CONSUMED;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable propagates unwrapped and
     * undeclared. The method never returns normally; its RuntimeException return type only lets
     * the call site write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
