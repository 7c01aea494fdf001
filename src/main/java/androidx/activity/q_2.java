package androidx.activity;

import android.view.WindowManager;

public final class q_2 {
    public static void f(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = 3;
    }
}
