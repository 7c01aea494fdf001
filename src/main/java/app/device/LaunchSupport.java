package app.device;

import ai.selterex.shell.MainActivity;

import android.util.TypedValue;

import app.shell.ResultLauncher;

import java.io.File;

/**
 * Launch support for {@link MainActivity}: the splash-screen install run before {@code super.onCreate}
 * and the camera captures kept in {@code cache/captures}.
 */
public class LaunchSupport {
    public final MainActivity activity;

    public LaunchSupport(MainActivity activity) {
        this.activity = activity;
    }

    /** Switches from the launch (splash) theme to the theme named by its {@code postSplashScreenTheme} attribute. */
    public void install() {
        int attr = this.activity.getResources().getIdentifier("postSplashScreenTheme", "attr", this.activity.getPackageName());
        TypedValue typedValue = new TypedValue();
        if (attr != 0 && this.activity.getTheme().resolveAttribute(attr, typedValue, true) && typedValue.resourceId != 0) {
            this.activity.setTheme(typedValue.resourceId);
        }
    }

    /** Deletes the file of a capture (file, uri) that will not be delivered. */
    public static void discard(ResultLauncher capture) {
        if (capture == null) {
            return;
        }
        try {
            ((File) capture.request).delete();
        } catch (SecurityException e) {
        }
    }
}
