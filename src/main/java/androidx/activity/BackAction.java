/*
 * Adapts a dispatcher call to a no-argument Kotlin function that the platform back callbacks can
 * run. Kind 1 cancels the gesture in progress, and any other kind completes a back press. The
 * dispatcher builds kinds 0 and 1 for the API 34 callback and kind 2 for the API 33 callback.
 */
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class BackAction extends Lambda implements Function0 {
    public final int kind;
    public final OnBackPressedDispatcher dispatcher;

    public BackAction(OnBackPressedDispatcher dispatcher, int kind) {
        super(0);
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.dispatcher.onBackPressed();
                return Unit.INSTANCE;
            case 1:
                this.dispatcher.onBackCancelled();
                return Unit.INSTANCE;
            default:
                this.dispatcher.onBackPressed();
                return Unit.INSTANCE;
        }
    }
}
