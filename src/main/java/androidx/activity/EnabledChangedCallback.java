// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Stored as a callback's backCallback; running it recomputes whether the dispatcher has any
 * enabled callback.
 */
public final class EnabledChangedCallback extends Lambda implements Function0 {
    public final OnBackPressedDispatcher dispatcher;

    public EnabledChangedCallback(OnBackPressedDispatcher dispatcher) {
        super(0);
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        this.dispatcher.updateEnabledCallbacks();
        return Unit.INSTANCE;
    }
}
