package androidx.activity;

import android.view.Window;

public final class u_2 extends t_2 {
    @Override
    public void a(Window window) {
        q_2.f(window.getAttributes());
    }
}
