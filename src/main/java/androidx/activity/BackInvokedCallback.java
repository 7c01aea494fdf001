// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

/** The API 33 back callback. */
public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final Function0 onBackInvoked;

    /**
     * On API 33 there are no start or progress events; only the final invoke runs this function.
     */
    public BackInvokedCallback(Function0 onBackInvoked) {
        this.onBackInvoked = onBackInvoked;
    }

    @Override
    public final void onBackInvoked() {
        this.onBackInvoked.invoke();
    }
}
