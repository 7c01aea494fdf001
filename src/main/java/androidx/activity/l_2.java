// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class l_2 extends Lambda implements Function0 {
    public final int a;
    public final m_2 b;

    public l_2(m_2 activity, int i) {
        super(0);
        this.b = activity;
        this.a = i;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0: {
                b0_2 dispatcher = new b0_2(new l_2(this.b, 1));
                if (Build.VERSION.SDK_INT >= 33) {
                    dispatcher.f = this.b.getOnBackInvokedDispatcher();
                    dispatcher.e(dispatcher.g);
                }
                return dispatcher;
            }
            default:
                this.b.f();
                return Unit.INSTANCE;
        }
    }
}
