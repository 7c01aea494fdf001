// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Two lazily run actions for an activity: kind 0 builds the activity's back dispatcher, and any
 * other kind runs the activity's own back handling.
 */
public final class ComponentActivityAction extends Lambda implements Function0 {
    public final int kind;
    public final ComponentActivity activity;

    public ComponentActivityAction(ComponentActivity activity, int kind) {
        super(0);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // The fallback is kind 1 of this class, so a press with no enabled controller
                // reaches the plain Activity behaviour through defaultOnBackPressed.
                OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher(new ComponentActivityAction(this.activity, 1));
                // A new dispatcher has hasEnabledCallbacks false, so this call registers nothing.
                // Registration happens once addCallback finds an enabled controller.
                if (Build.VERSION.SDK_INT >= 33) {
                    dispatcher.invokedDispatcher = this.activity.getOnBackInvokedDispatcher();
                    dispatcher.updateBackInvokedCallbackState(dispatcher.hasEnabledCallbacks);
                }
                return dispatcher;
            }
            default:
                this.activity.defaultOnBackPressed();
                return Unit.INSTANCE;
        }
    }
}
