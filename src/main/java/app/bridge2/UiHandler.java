/*
 * Serves the ui.* bridge calls from a device-info provider and a window controller. handle
 * dispatches on the method string. Each read and its Sync twin share one branch and return the
 * same systemInfo value. The setters change the host window: status-bar colour and icon
 * appearance, requested orientation, and the keep-screen-on flag, recording lock and awake state
 * on the controller. deliver writes string snapshots of the five readable values into a registry
 * map under the Sync method names.
 */
package app.bridge2;

import app.bridge.BridgeException;
import app.bridge.CallRegistry;
import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.ResultSink;
import app.bridge.ShellWindowController;
import app.bridge3.DeviceInfoProvider;
import app.shell.ColorScheme;
import app.shell.ColorUtils;
import app.shell.OrientationMode;
import app.shell.ResultLauncher;

import ai.selterex.shell.MainActivity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `ui.*` methods: insets, orientation, metrics, keyboard and
 * colour-scheme reads with their `*Sync` mirrors, plus the status bar,
 * orientation lock and keep-awake settings.
 */
public final class UiHandler implements MessageHandler, ResultSink {
    /**
     * Keyboard and insets are read as fields; orientation, metrics and colour scheme are computed
     * by method calls at each read.
     */
    public final DeviceInfoProvider systemInfo;
    /**
     * Gives access to the root view and host activity, and stores the orientation mode plus the
     * orientationLocked and keepScreenOn flags that the setters update.
     */
    @NotNull
    public final ShellWindowController windowState;

    public UiHandler(@NotNull DeviceInfoProvider systemInfo, @NotNull ShellWindowController windowState) {
        super();
        this.systemInfo = systemInfo;
        this.windowState = windowState;
    }

    @Override
    public final void handle(@NotNull ResultLauncher ask, @NotNull PendingCall output)
            throws BridgeException, IOException, JSONException {
        // Each async name and its Sync twin share a branch, so both return identical data.
        switch ((String) ask.request) {
            case "ui.getKeyboardSync":
            case "ui.getKeyboard":
                output.complete(new DataResult(this.systemInfo.keyboard));
                break;
            case "ui.getOrientation":
            case "ui.getOrientationSync":
                output.complete(new DataResult(this.systemInfo.orientation()));
                break;
            case "ui.getMetrics":
            case "ui.getMetricsSync":
                output.complete(new DataResult(this.systemInfo.metrics()));
                break;
            case "ui.getColorScheme":
            case "ui.getColorSchemeSync":
                output.complete(new DataResult(this.systemInfo.colorScheme()));
                break;
            case "ui.getInsets":
            case "ui.getInsetsSync":
                output.complete(new DataResult(this.systemInfo.insets));
                break;
            case "ui.setStatusBar": {
                final JsonArgs args = (JsonArgs) ask.owner;
                // An absent style yields "", meaning no explicit theme; any other value must be
                // "light" or "dark".
                String theme = args.optOneOf("style", themeNames, "");
                final String bg = args.optString("backgroundColor");
                // With a colour, the root view is painted and the icon appearance set directly.
                // Without one, only a non-empty style reaches setSystemBarStyle. With neither,
                // nothing changes but the call still reports applied.
                if (bg != null) {
                    final Integer cssColor = ColorUtils.parseCssColor(bg);
                    // An unparseable colour fails the whole call before anything on the window is
                    // touched.
                    if (cssColor == null) {
                        throw new BridgeException("backgroundColor", "\"backgroundColor\" must be a #RRGGBB colour.");
                    }

                    final int bgColor = cssColor;
                    // An explicit style wins; otherwise the value follows isLightColor of the
                    // background.
                    boolean dark;
                    if (theme.equals("dark")) {
                        dark = true;
                    } else if (theme.equals("light")) {
                        dark = false;
                    } else {
                        dark = ColorUtils.isLightColor(bgColor);
                    }

                    final ShellWindowController controller = this.windowState;
                    final View rootView = (View) controller.rootView;
                    rootView.setBackgroundColor(bgColor);
                    final MainActivity host = (MainActivity) controller.host;
                    final Window window = host.getWindow();
                    // setAppearanceLightStatusBars(true) draws dark status-bar icons, the style
                    // meant for a light bar.
                    new WindowInsetsControllerCompat(window, rootView)
                            .setAppearanceLightStatusBars(dark);
                } else if (theme.length() > 0) {
                    final ShellWindowController windowController = this.windowState;
                    // Only "light" can get here besides "dark", since the style is non-empty and
                    // restricted to themeNames.
                    final ColorScheme mapped = theme.equals("dark") ? ColorScheme.DARK : ColorScheme.LIGHT;
                    windowController.setSystemBarStyle(mapped);
                }

                output.complete(new DataResult(new JSONObject().put("applied", true)));
                break;
            }
            case "ui.lockOrientation": {
                final String lock = ((JsonArgs) ask.owner).requireOneOf("lock", orientationNames);
                // The lock flag is cleared only for "auto".
                this.windowState.orientationLocked = !lock.equals("auto");

                MainActivity host = (MainActivity) this.windowState.host;
                int requested;
                // The USER_ variants follow the user's rotation setting within portrait or
                // landscape.
                if (lock.equals("portrait")) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                } else if (lock.equals("landscape")) {
                    requested = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                } else {
                    // "auto" follows the controller's orientation mode.
                    OrientationMode mode = (OrientationMode) this.windowState.orientation;
                    // Depends on OrientationMode's declaration order: 0 unspecified, 1 portrait, 2
                    // landscape. Reordering that enum would change these mappings.
                    switch (mode.ordinal()) {
                        case 0:
                            requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                            break;
                        case 1:
                            requested = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                            break;
                        case 2:
                            requested = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                }

                host.setRequestedOrientation(requested);
                output.complete(new DataResult(new JSONObject().put("applied", true)));
                break;
            }
            case "ui.setKeepAwake": {
                ShellWindowController controller = this.windowState;
                boolean awake = ((JsonArgs) ask.owner).requireBoolean("awake");
                Activity activity = (MainActivity) controller.host;
                // The controller's flag is updated together with the window flag, keeping both in
                // agreement.
                controller.keepScreenOn = awake;

                if (awake) {
                    // FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                output.complete(new DataResult(new JSONObject().put("applied", true)));
                break;
            }
            default:
                // Reached by any method string not listed above.
                output.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + ask.request + ".");
        }
    }

    @Override
    public final void deliver(@NotNull CallRegistry registry) {
        ((HashMap) registry.map).put("ui.getInsetsSync", systemInfo.insets.toString());
        ((HashMap) registry.map).put("ui.getKeyboardSync", systemInfo.keyboard.toString());
        ((HashMap) registry.map).put("ui.getOrientationSync", systemInfo.orientation().toString());
        ((HashMap) registry.map).put("ui.getMetricsSync", systemInfo.metrics().toString());
        ((HashMap) registry.map).put("ui.getColorSchemeSync", systemInfo.colorScheme().toString());
    }

    @Override
    public final @NotNull List getSupportedMethods() {
        // Sync variants are registered with SYNC mode; every entry here uses timeout 0 and flags
        // 248.
        final ExecutionMode mode = ExecutionMode.MAIN;
        final ExecutionMode syncMode = ExecutionMode.SYNC;
        final String screen = "screen";
        final String theme = "theme";
        return CollectionsKt.listOf(new FeatureQuery[] {
                new FeatureQuery("ui.getInsets", mode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getInsetsSync", syncMode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getOrientation", mode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getOrientationSync", syncMode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getMetrics", mode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getMetricsSync", syncMode, screen, null, null, 0L, 248),
                new FeatureQuery("ui.getKeyboard", mode, "keyboard", null, null, 0L, 248),
                new FeatureQuery("ui.getKeyboardSync", syncMode, "keyboard", null, null, 0L, 248),
                new FeatureQuery("ui.getColorScheme", mode, theme, null, null, 0L, 248),
                new FeatureQuery("ui.getColorSchemeSync", syncMode, theme, null, null, 0L, 248),
                new FeatureQuery("ui.setStatusBar", mode, "ui", null, null, 0L, 248),
                new FeatureQuery("ui.lockOrientation", mode, "ui", null, null, 0L, 248),
                new FeatureQuery("ui.setKeepAwake", mode, "ui", null, null, 0L, 248)
        });
    }

    /**
     * The accepted values for setStatusBar's optional style argument.
     */
    public static final Set themeNames = ArraysKt.toSet(new String[] {"light", "dark"});
    /**
     * The values lockOrientation accepts; "auto" defers to the controller's orientation mode.
     */
    public static final Set orientationNames = ArraysKt.toSet(new String[] {"portrait", "landscape", "auto"});
}
