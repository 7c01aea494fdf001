// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** The API 34 back callback: start, progress, invoked and cancelled go to the dispatcher. */
public final class y_2 implements OnBackAnimationCallback {
    public final Function1 a;
    public final Function1 b;
    public final Function0 c;
    public final Function0 d;

    public y_2(Function1 onBackStarted, Function1 onBackProgressed, Function0 onBackInvoked, Function0 onBackCancelled) {
        this.a = onBackStarted;
        this.b = onBackProgressed;
        this.c = onBackInvoked;
        this.d = onBackCancelled;
    }

    @Override
    public final void onBackStarted(BackEvent backEvent) {
        this.a.invoke(backEvent);
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
        this.b.invoke(backEvent);
    }

    @Override
    public final void onBackInvoked() {
        this.c.invoke();
    }

    @Override
    public final void onBackCancelled() {
        this.d.invoke();
    }
}
