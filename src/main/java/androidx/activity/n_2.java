// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

/** EdgeToEdge. */
public final class n_2 {
    public static final int a = Color.argb(230, 255, 255, 255);
    public static final int b = Color.argb(128, 27, 27, 27);

    public static void a(m_2 activity, e0_2 statusBarStyle, e0_2 navigationBarStyle) {
        Window window = activity.getWindow();
        View view = window.getDecorView();
        boolean statusBarIsDark = ((Boolean) statusBarStyle.d.invoke(view.getResources())).booleanValue();
        boolean navigationBarIsDark = ((Boolean) navigationBarStyle.d.invoke(view.getResources())).booleanValue();
        t_2 impl = Build.VERSION.SDK_INT >= 30 ? new u_2() : new t_2();
        impl.b(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark);
        impl.a(window);
    }
}
