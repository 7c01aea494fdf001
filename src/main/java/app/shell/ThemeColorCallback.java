package app.shell;

import ai.selterex.shell.MainActivity;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import app.bridge.ShellWindowController;

import w0.l_2;

import x.f0_2;
import x.g0_2;
import x.h0_2;

import java.util.Set;

/** Applies the color reported by the theme-color script to the root view and the bar icon appearance. */
public final class ThemeColorCallback implements ValueCallback<String> {
    public final ShellConfig config;
    public final MainActivity activity;

    public ThemeColorCallback(ShellConfig config, MainActivity activity) {
        this.config = config;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(String value) {
        Set set = MainActivity.IMAGE_EXTENSIONS;
        String trimmed;
        String unquoted;
        if (value != null && (trimmed = w0.d_2.R(value).toString()) != null) {
            // The script result arrives as a quoted JSON string.
            if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
                p0.c_2.d(trimmed, "substring(...)");
            }
            unquoted = l_2.H(trimmed, "\\\"", "\"");
        } else {
            unquoted = null;
        }
        Integer parsed = ColorParser.parseCssColor(unquoted);
        int color;
        if (parsed != null) {
            color = parsed;
        } else {
            color = config.splashInfo.maxSdk;
        }
        MainActivity activity = this.activity;

        // Progress host shown: recolor its root view.
        ShellWindowController host = activity.progressHost;
        if (host != null) {
            boolean light = ColorParser.isLightColor(color);
            View rootView = (View) host.rootView;
            rootView.setBackgroundColor(color);
            Window targetWindow = ((MainActivity) host.host).getWindow();
            g0.i_2 targetInsets = new g0.i_2(rootView);
            int sdk = Build.VERSION.SDK_INT;
            (sdk >= 35 ? new h0_2(targetWindow, targetInsets, 1)
                    : sdk >= 30 ? new f0_2(targetWindow, targetInsets, 1)
                    : sdk >= 26 ? new g0_2(targetWindow, targetInsets, 0) : new f0_2(targetWindow, targetInsets, 0))
                    .d(light);
            return;
        }

        // Otherwise recolor the activity root.
        View root = activity.rootLayout;
        if (root == null) {
            p0.c_2.g("root");
            throw null;
        }
        root.setBackgroundColor(color);
        Window bridgeWindow = activity.getWindow();
        FrameLayout rootLayout = activity.rootLayout;
        if (rootLayout == null) {
            p0.c_2.g("root");
            throw null;
        }
        g0.i_2 bridgeInsets = new g0.i_2(rootLayout);
        int sdk = Build.VERSION.SDK_INT;
        (sdk >= 35 ? new h0_2(bridgeWindow, bridgeInsets, 1)
                : sdk >= 30 ? new f0_2(bridgeWindow, bridgeInsets, 1)
                : sdk >= 26 ? new g0_2(bridgeWindow, bridgeInsets, 0) : new f0_2(bridgeWindow, bridgeInsets, 0))
                .d(ColorParser.isLightColor(color));
    }
}
