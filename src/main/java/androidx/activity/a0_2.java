// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class a0_2 extends Lambda implements Function0 {
    public final b0_2 a;

    public a0_2(b0_2 dispatcher) {
        super(0);
        this.a = dispatcher;
    }

    @Override
    public final Object invoke() {
        this.a.d();
        return Unit.INSTANCE;
    }
}
