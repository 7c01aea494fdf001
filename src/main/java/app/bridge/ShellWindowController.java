package app.bridge;

import ai.selterex.shell.MainActivity;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import app.bridge2.FixMapper;
import platform.AllowDecision;
import platform.Decision;
import platform.PendingDecision;
import app.shell.ColorScheme;
import app.shell.OrientationMode;

public final class ShellWindowController {
    public final Object host;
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
    public ShellWindowController(MainActivity mainActivity, LinkedHashSet linkedHashSet) {
        this.host = linkedHashSet;
        String str;
        try {
            InputStream open = mainActivity.getAssets().open("shell/app2web.js");
            Charset charset = w0.a_2.a;
            InputStreamReader inputStreamReader = new InputStreamReader(open, charset);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
            try {
                str = x0.b_2.y(bufferedReader);
            } catch (Throwable t) {
                x0.b_2.d(bufferedReader, t);
                throw t;
            }
            bufferedReader.close();
        } catch (IOException e) {
            str = null;
        }
        this.rootView = str;
        this.orientationLocked = x0.b_2.n("DOCUMENT_START_SCRIPT");
    }

    /** Picks the best fix across the given providers. */
    public ShellWindowController(List list, boolean preferGps, FixMapper fixMapper) {
        this.keepScreenOn = preferGps;
        this.rootView = fixMapper;
        this.host = new LinkedHashSet(list);
    }

    public final Decision requestLocation(Object fix, String provider) {
        LinkedHashSet linkedHashSet = (LinkedHashSet) this.host;
        if (!this.orientationLocked) {
            linkedHashSet.remove(provider);
            if (fix != null) {
                if (!this.keepScreenOn || provider.equals("gps")) {
                    this.orientationLocked = true;
                    return new AllowDecision(fix);
                }
                Object best = this.orientation;
                FixMapper fixMapper = (FixMapper) this.rootView;
                if (best != null) {
                    Float bestAccuracy = (Float) fixMapper.invoke(best);
                    if (bestAccuracy != null) {
                        float floatValue = bestAccuracy;
                        Float accuracy = (Float) fixMapper.invoke(fix);
                        // Keep the earlier fix unless the new one is strictly more accurate.
                        if (accuracy == null || !(accuracy < floatValue)) {
                            fix = best;
                        }
                    }
                }
                this.orientation = fix;
            }
            if (linkedHashSet.isEmpty()) {
                Object obj3 = this.orientation;
                this.orientationLocked = true;
                return new AllowDecision(obj3);
            }
        }
        return PendingDecision.INSTANCE;
    }

    public final void restoreWindow() {
        int requestedOrientation;
        MainActivity mainActivity = (MainActivity) this.host;
        if (this.keepScreenOn) {
            this.keepScreenOn = false;
            mainActivity.getWindow().clearFlags(128);
        }
        if (this.orientationLocked) {
            this.orientationLocked = false;
            switch (((OrientationMode) this.orientation).ordinal()) {
                case 0:
                    requestedOrientation = -1;
                    break;
                case 1:
                    requestedOrientation = 12;
                    break;
                case 2:
                    requestedOrientation = 11;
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
        g0.i_2 controller = new g0.i_2(view);
        int i = Build.VERSION.SDK_INT;
        (i >= 35 ? new x.h0_2(window, controller, 1) : i >= 30 ? new x.f0_2(window, controller, 1) : i >= 26 ? new x.g0_2(window, controller, 0) : new x.f0_2(window, controller, 0)).d(colorScheme == ColorScheme.DARK);
    }
}
