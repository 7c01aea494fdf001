// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** EdgeToEdge. */
public final class EdgeToEdge {
    /**
     * Near-opaque white: alpha 230 of 255 is about 90%.
     */
    public static final int DEFAULT_LIGHT_SCRIM = Color.argb(230, 255, 255, 255);
    /**
     * Translucent dark grey: alpha 128 of 255 is about 50%.
     */
    public static final int DEFAULT_DARK_SCRIM = Color.argb(128, 27, 27, 27);

    /**
     * Works out each bar's darkness once from the decor view's resources and passes both flags to
     * setUp. The cutout mode is set afterwards.
     */
    public static void enable(ComponentActivity activity, SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle) {
        Window window = activity.getWindow();
        View view = window.getDecorView();
        boolean statusBarIsDark = ((Boolean) statusBarStyle.detectDarkMode.invoke(view.getResources())).booleanValue();
        boolean navigationBarIsDark = ((Boolean) navigationBarStyle.detectDarkMode.invoke(view.getResources())).booleanValue();
        // From API 30 the cutout mode is ALWAYS; below that, the base implementation sets mode 1
        // from API 28 and leaves older windows unchanged.
        EdgeToEdgeImpl impl = Build.VERSION.SDK_INT >= 30 ? new EdgeToEdgeApi30() : new EdgeToEdgeImpl();
        impl.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        impl.adjustLayoutInDisplayCutoutMode(window);
    }
}
