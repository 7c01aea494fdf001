// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

/** The API 33 back callback. */
public final class z_2 implements OnBackInvokedCallback {
    public final Function0 a;

    public z_2(Function0 onBackInvoked) {
        this.a = onBackInvoked;
    }

    @Override
    public final void onBackInvoked() {
        this.a.invoke();
    }
}
