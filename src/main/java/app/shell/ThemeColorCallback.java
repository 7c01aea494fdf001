/*
 * Receives the theme-color script's result, strips its JSON quoting and parses it with
 * ColorUtils.parseCssColor. When parsing yields null, it falls back to the configured background
 * color. The chosen color paints the window controller's root view when the activity has a
 * windowController, and the activity's root layout otherwise. The status bar icons switch to the
 * light-bar appearance when ColorUtils judges the color light.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import app.bridge.ShellWindowController;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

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
        String trimmed;
        String unquoted;
        if (value != null && (trimmed = StringsKt.trim(value).toString()) != null) {
            // The script result arrives as a quoted JSON string.
            if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                // For example, #1a73e8 from the script arrives as "\"#1a73e8\"". Trimming and
                // removing the outer quotes leaves #1a73e8 for the parser.
                trimmed = trimmed.substring(1, trimmed.length() - 1);
                Intrinsics.checkNotNullExpressionValue(trimmed, "substring(...)");
            }
            // Escaped quotes inside the string are turned back into plain quotes.
            unquoted = StringsKt.replace(trimmed, "\\\"", "\"", false);
        } else {
            // A null result reaches parseCssColor as null.
            unquoted = null;
        }
        Integer parsed = ColorUtils.parseCssColor(unquoted);
        int color;
        if (parsed != null) {
            color = parsed;
        } else {
            color = config.theme.backgroundColor;
        }
        MainActivity activity = this.activity;

        // Progress host shown: recolor its root view.
        ShellWindowController host = activity.windowController;
        // When a window controller is present, only its root view and window change; the activity
        // root keeps its current color.
        if (host != null) {
            boolean light = ColorUtils.isLightColor(color);
            View rootView = (View) host.rootView;
            rootView.setBackgroundColor(color);
            // The controller's host is cast to MainActivity to reach its window.
            Window targetWindow = ((MainActivity) host.host).getWindow();
            new WindowInsetsControllerCompat(targetWindow, rootView)
                    .setAppearanceLightStatusBars(light);
            return;
        }

        // Otherwise recolor the activity root.
        View root = activity.rootLayout;
        if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        root.setBackgroundColor(color);
        Window window = activity.getWindow();
        FrameLayout rootLayout = activity.rootLayout;
        if (rootLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
        }
        new WindowInsetsControllerCompat(window, rootLayout)
                .setAppearanceLightStatusBars(ColorUtils.isLightColor(color));
    }
}
