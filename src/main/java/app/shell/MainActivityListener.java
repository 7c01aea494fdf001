package app.shell;

import ai.selterex.shell.MainActivity;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import app.bridge.BridgeInstaller;
import app.bridge.ConfigModule;

import x.e0_2;

import x.f;

import java.util.Set;

import org.json.JSONObject;

/** Delivers file chooser results and applies window insets for {@link MainActivity}. */
public final class MainActivityListener implements g.b_2, f {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object o) {
        g.a_2 result = (g.a_2) o;
        Set set = MainActivity.IMAGE_EXTENSIONS;
        p0.c_2.e(result, "it");
        Uri cameraUri = activity.cameraUri;
        activity.cameraUri = null;
        if (result.a != -1) {
            ValueCallback callback = activity.filePathCallback;
            if (callback != null) {
                activity.filePathCallback = null;
                callback.onReceiveValue(null);
                return;
            }
        } else {
            Intent data = result.b;
            ClipData clipData = data != null ? data.getClipData() : null;
            Uri uriData = data != null ? data.getData() : null;
            Uri[] results;
            if (clipData != null && clipData.getItemCount() > 0) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < results.length; i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                    p0.c_2.d(results[i], "getUri(...)");
                }
            } else if (uriData != null) {
                results = new Uri[]{ uriData };
            } else if (cameraUri != null) {
                results = new Uri[]{ cameraUri };
            } else {
                results = null;
            }
            ValueCallback callback = activity.filePathCallback;
            if (callback != null) {
                activity.filePathCallback = null;
                callback.onReceiveValue(results);
                return;
            }
        }
    }

    public e0_2 b(View view, e0_2 insetsCompat) {
        // JSONObject.put declares JSONException; it is rethrown unchecked.
        try {
            MainActivity activity = this.activity;
            Set set = MainActivity.IMAGE_EXTENSIONS;
            p0.c_2.e(view, "view");
            r.b_2 insets;
            if (activity.customView != null) {
                insets = r.b_2.e;
            } else {
                insets = insetsCompat.a.f(647); // Type.systemBars() + Type.displayCutout()
            }
            p0.c_2.b(insets);
            r.b_2 ime = insetsCompat.a.f(8); // Type.ime()
            p0.c_2.d(ime, "getInsets(...)");
            view.setPadding(insets.a, insets.b, insets.c, Math.max(insets.d, ime.d));

            BridgeInstaller bridge = activity.appBridge;
            if (bridge != null) {
                float density = activity.getResources().getDisplayMetrics().density;
                d.c_2 deviceInfo = bridge.channel;
                r.b_2 safeInsets = insetsCompat.a.f(647); // Type.systemBars() + Type.displayCutout()
                p0.c_2.d(safeInsets, "getInsets(...)");
                r.b_2 imeInsets = insetsCompat.a.f(8); // Type.ime()
                p0.c_2.d(imeInsets, "getInsets(...)");
                d.b_2 dp = new d.b_2(density);
                JSONObject safeAreaJson = new JSONObject()
                    .put("top", ((Number) dp.b(Integer.valueOf(safeInsets.b))).intValue())
                    .put("right", ((Number) dp.b(Integer.valueOf(safeInsets.c))).intValue())
                    .put("bottom", ((Number) dp.b(Integer.valueOf(safeInsets.d))).intValue())
                    .put("left", ((Number) dp.b(Integer.valueOf(safeInsets.a))).intValue());
                p0.c_2.d(safeAreaJson, "put(...)");
                deviceInfo.b = safeAreaJson;
                JSONObject keyboardJson = new JSONObject()
                    .put("visible", imeInsets.d > 0)
                    .put("heightDp", ((Number) dp.b(Integer.valueOf(imeInsets.d))).intValue());
                p0.c_2.d(keyboardJson, "put(...)");
                deviceInfo.c = keyboardJson;
                bridge.applyPending();

                ConfigModule safeAreaChannel = bridge.lifecycle.safeArea;
                ChannelListener safeAreaListener = safeAreaChannel.listener;
                if (safeAreaListener != null) {
                    safeAreaListener.emit(safeAreaChannel.deviceInfo.b);
                }
                ConfigModule keyboardChannel = bridge.lifecycle.keyboard;
                ChannelListener keyboardListener = keyboardChannel.listener;
                if (keyboardListener != null) {
                    keyboardListener.emit(keyboardChannel.deviceInfo.c);
                }
            }
            return e0_2.b;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
