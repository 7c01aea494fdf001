// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** The API 34 back callback: start, progress, invoked and cancelled go to the dispatcher. */
public final class BackAnimationCallback implements OnBackAnimationCallback {
    public final Function1 onBackStarted;
    public final Function1 onBackProgressed;
    public final Function0 onBackInvoked;
    public final Function0 onBackCancelled;

    /**
     * All four functions are called with no null check, so each must be non-null.
     */
    public BackAnimationCallback(Function1 onBackStarted, Function1 onBackProgressed, Function0 onBackInvoked, Function0 onBackCancelled) {
        this.onBackStarted = onBackStarted;
        this.onBackProgressed = onBackProgressed;
        this.onBackInvoked = onBackInvoked;
        this.onBackCancelled = onBackCancelled;
    }

    /**
     * Start and progress pass the BackEvent through unchanged; invoked and cancelled take no
     * argument.
     */
    @Override
    public final void onBackStarted(BackEvent backEvent) {
        this.onBackStarted.invoke(backEvent);
    }

    @Override
    public final void onBackProgressed(BackEvent backEvent) {
        this.onBackProgressed.invoke(backEvent);
    }

    @Override
    public final void onBackInvoked() {
        this.onBackInvoked.invoke();
    }

    @Override
    public final void onBackCancelled() {
        this.onBackCancelled.invoke();
    }
}
