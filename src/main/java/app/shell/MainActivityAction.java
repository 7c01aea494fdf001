package app.shell;

import ai.selterex.shell.MainActivity;

import android.view.View;
import android.view.Window;

import java.util.Set;

/** Small actions on {@link MainActivity}, selected by {@code kind}. */
public final class MainActivityAction implements o0.a_2 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                ErrorView ve = activity.errorPanel;
                if (ve != null) {
                    View panel = ve.panel;
                    if (panel != null && panel.getVisibility() == 0 && activity.webView != null) {
                        activity.loadHomeUrl();
                    }
                }
                return h0.f.c;
            case 1:
                MainActivity activity2 = this.activity;
                Set set = MainActivity.IMAGE_EXTENSIONS;
                Window window = activity2.getWindow();
                View decorView = window.getDecorView();
                p0.c_2.d(decorView, "getDecorView(...)");
                return decorView;
            case 2:
                MainActivity activity3 = this.activity;
                Set set2 = MainActivity.IMAGE_EXTENSIONS;
                activity3.updateBackState();
                return h0.f.c;
            case 3:
                MainActivity activity4 = this.activity;
                Set set3 = MainActivity.IMAGE_EXTENSIONS;
                activity4.loadHomeUrl();
                return h0.f.c;
            default:
                return Boolean.valueOf(this.activity.hasWindowFocus());
        }
    }
}
