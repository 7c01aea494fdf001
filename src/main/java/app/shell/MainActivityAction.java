/*
 * Groups several no-argument actions on MainActivity into one Function0, choosing the action by an
 * integer kind fixed at construction. The return value depends on the kind: Unit for kinds 0, 2
 * and 3, the window's decor view for kind 1, and a Boolean window-focus flag for any other value.
 * A caller must therefore cast the result to match the kind it built.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/** Small actions on {@link MainActivity}, selected by {@code kind}. */
public final class MainActivityAction implements Function0 {
    /**
     * Kind 3 is the retry action that AppWebViewClient gives the error panel.
     */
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
                    // Kind 0 reloads the home URL only while the error panel's view is visible and
                    // a WebView exists; otherwise it does nothing.
                    if (panel != null && panel.getVisibility() == View.VISIBLE && activity.webView != null) {
                        activity.loadHomeUrl();
                    }
                }
                return Unit.INSTANCE;
            case 1:
                View decorView = this.activity.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                return decorView;
            case 2:
                this.activity.updateBackState();
                return Unit.INSTANCE;
            case 3:
                this.activity.loadHomeUrl();
                return Unit.INSTANCE;
            default:
                return Boolean.valueOf(this.activity.hasWindowFocus());
        }
    }
}
