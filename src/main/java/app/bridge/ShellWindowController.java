/*
 * Three roles share one class, and each constructor gives the generic fields a different meaning.
 * Built with an activity, layout and orientation mode, it manages the window: restoreWindow clears
 * keep-screen-on and reapplies the mode, and setSystemBarStyle sets the status-bar appearance.
 * Built with an activity and origins, it holds the asset script text, or null, in rootView and
 * document-start support in orientationLocked. Built with providers, offerFix gathers fixes: host
 * holds the providers still awaited, orientation the best fix so far, and orientationLocked marks
 * that a decision was made.
 */
package app.bridge;

import ai.selterex.shell.MainActivity;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.List;

import androidx.core.view.WindowCompat;
import kotlin.NoWhenBranchMatchedException;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import app.bridge2.FixMapper;
import app.bridge3.AllowDecision;
import app.bridge3.Decision;
import app.bridge3.Empty;
import app.shell.ColorScheme;
import app.shell.OrientationMode;
import app.shell.web.WebShellUtils;

public final class ShellWindowController {
    public final Object host;
    /**
     * Holds the orientation mode, the script handler that BridgeInstaller.detach removes, or the
     * best fix, depending on the role.
     */
    public Object orientation;
    public boolean orientationLocked;
    public boolean keepScreenOn;
    public final Object rootView;

    /** Manages the activity's window: orientation lock, keep-screen-on and system-bar style. */
    public ShellWindowController(MainActivity mainActivity, FrameLayout frameLayout, OrientationMode orientationMode) {
        this.host = mainActivity;
        this.rootView = frameLayout;
        this.orientation = orientationMode;
    }

    /**
     * Loads the page script from the assets (null if it cannot be read) and records whether document-start scripts are supported.
     */
    public ShellWindowController(MainActivity mainActivity, LinkedHashSet origins) {
        this.host = origins;
        String script;
        try {
            InputStream in = mainActivity.getAssets().open("shell/app2web.js");
            InputStreamReader inputStreamReader = new InputStreamReader(in, Charsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            try {
                script = TextStreamsKt.readText(bufferedReader);
            } catch (Throwable t) {
                // The reader is closed with the original throwable attached, then rethrown; an
                // IOException reaches the outer catch and leaves the script null.
                CloseableKt.closeFinally(bufferedReader, t);
                throw t;
            }
            bufferedReader.close();
        } catch (IOException e) {
            script = null;
        }
        this.rootView = script;
        // In this role the flag records feature support, not an orientation lock.
        this.orientationLocked = WebShellUtils.isFeatureSupported("DOCUMENT_START_SCRIPT");
    }

    /** Picks the best fix across the given providers. */
    public ShellWindowController(List providers, boolean preferGps, FixMapper fixMapper) {
        this.keepScreenOn = preferGps;
        this.rootView = fixMapper;
        // Insertion-ordered copy of the providers still awaited; duplicate names collapse into
        // one.
        this.host = new LinkedHashSet(providers);
    }

    public final Decision offerFix(Object fix, String provider) {
        LinkedHashSet waiting = (LinkedHashSet) this.host;
        // Once a decision has been returned, every later offer yields Empty.
        if (!this.orientationLocked) {
            // The provider counts as done even when its fix is null.
            waiting.remove(provider);
            if (fix != null) {
                // Without preferGps the first non-null fix wins at once; with it, only a fix from
                // gps wins at once, and others are compared against the best so far.
                if (!this.keepScreenOn || provider.equals("gps")) {
                    this.orientationLocked = true;
                    return new AllowDecision(fix);
                }
                Object best = this.orientation;
                FixMapper fixMapper = (FixMapper) this.rootView;
                if (best != null) {
                    // Lower mapped values win. If the stored best maps to null, the new fix
                    // replaces it without comparison.
                    Float bestAccuracy = (Float) fixMapper.invoke(best);
                    if (bestAccuracy != null) {
                        float bestValue = bestAccuracy;
                        Float accuracy = (Float) fixMapper.invoke(fix);
                        // Keep the earlier fix unless the new one is strictly more accurate.
                        if (accuracy == null || !(accuracy < bestValue)) {
                            fix = best;
                        }
                    }
                }
                this.orientation = fix;
            }
            // Example with preferGps and providers gps and network: a network fix arrives and is
            // stored, and Empty is returned because gps is still awaited. Then gps reports null,
            // the set is empty, and the stored network fix is allowed. If no provider gave a fix,
            // the decision carries null.
            if (waiting.isEmpty()) {
                Object best = this.orientation;
                this.orientationLocked = true;
                return new AllowDecision(best);
            }
        }
        return Empty.instance;
    }

    public final void restoreWindow() {
        int requestedOrientation;
        MainActivity mainActivity = (MainActivity) this.host;
        // The flag is cleared only if it was set through this controller, tracked by keepScreenOn.
        if (this.keepScreenOn) {
            this.keepScreenOn = false;
            mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (this.orientationLocked) {
            this.orientationLocked = false;
            // Mode ordinals 0, 1 and 2 map to unspecified, user portrait and user landscape; any
            // other ordinal throws.
            switch (((OrientationMode) this.orientation).ordinal()) {
                case 0:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                    break;
                case 1:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                    break;
                case 2:
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            mainActivity.setRequestedOrientation(requestedOrientation);
        }
    }

    public final void setSystemBarStyle(ColorScheme colorScheme) {
        Window window = ((MainActivity) this.host).getWindow();
        View view = (View) this.rootView;
        // The light status-bar appearance is turned on only for the DARK scheme and off for every
        // other scheme.
        WindowCompat.getInsetsController(window, view).setAppearanceLightStatusBars(colorScheme == ColorScheme.DARK);
    }
}
