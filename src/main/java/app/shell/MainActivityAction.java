package app.shell;

import ai.selterex.shell.MainActivity;

import android.view.View;
import android.view.Window;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Small actions on {@link MainActivity}, selected by {@code kind}. */
public final class MainActivityAction implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                ErrorView errorPanel = activity.errorPanel;
                if (errorPanel != null) {
                    View panel = errorPanel.webView;
                    if (panel != null && panel.getVisibility() == View.VISIBLE && activity.webView != null) {
                        activity.loadHomeUrl();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                MainActivity activity2 = this.activity;
                Set set = MainActivity.IMAGE_EXTENSIONS;
                Window window = activity2.getWindow();
                View decorView = window.getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                return decorView;
            case 2:
                MainActivity activity3 = this.activity;
                Set set2 = MainActivity.IMAGE_EXTENSIONS;
                activity3.updateBackState();
                return Unit.INSTANCE;
            case 3:
                MainActivity activity4 = this.activity;
                Set set3 = MainActivity.IMAGE_EXTENSIONS;
                activity4.loadHomeUrl();
                return Unit.INSTANCE;
            default:
                return Boolean.valueOf(this.activity.hasWindowFocus());
        }
    }
}
