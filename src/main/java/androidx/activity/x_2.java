package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class x_2 extends Lambda implements Function0 {
    public final int a;
    public final b0_2 b;

    public x_2(b0_2 registry, int i) {
        super(0);
        this.a = i;
        this.b = registry;
    }

    @Override
    public final Object invoke() {
        switch (this.a) {
            case 0:
                this.b.c();
                return Unit.INSTANCE;
            case 1:
                this.b.b();
                return Unit.INSTANCE;
            default:
                this.b.c();
                return Unit.INSTANCE;
        }
    }
}
