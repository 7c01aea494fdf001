// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/** EdgeToEdge impl: draws behind the system bars with the styles' scrims and icon colours. */
public class EdgeToEdgeImpl {
    public void adjustLayoutInDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= 28) {
            window.getAttributes().layoutInDisplayCutoutMode = 1;
        }
    }

    /**
     * Content is drawn behind both bars. Bar icons are set light-appearance only when the bar is
     * not dark, because the flags take the negation.
     */
    public final void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowCompat.setDecorFitsSystemWindows(window, false);
        if (Build.VERSION.SDK_INT >= 29) {
            // From API 29, a style with nightMode 0 gets a transparent bar. For the navigation
            // bar, the platform's own contrast scrim is enforced instead.
            window.setStatusBarColor(statusBarStyle.getScrimWithEnforcedContrast(statusBarIsDark));
            window.setNavigationBarColor(navigationBarStyle.getScrimWithEnforcedContrast(navigationBarIsDark));
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(navigationBarStyle.nightMode == 0);
        } else {
            window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
            // Below API 26 the navigation bar always gets the dark scrim, whatever the detected
            // mode.
            window.setNavigationBarColor(Build.VERSION.SDK_INT >= 26 ? navigationBarStyle.getScrim(navigationBarIsDark) : navigationBarStyle.darkScrim);
        }
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }
}
