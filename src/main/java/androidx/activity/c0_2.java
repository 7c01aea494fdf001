// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.content.res.Resources;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class c0_2 extends Lambda implements Function1 {
    public static final c0_2 b = new c0_2(0);
    public static final c0_2 c = new c0_2(1);
    public static final c0_2 d = new c0_2(2);
    public final int a;

    public c0_2(int i) {
        super(1);
        this.a = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.a) {
            case 0:
                return Boolean.valueOf((((Resources) obj).getConfiguration().uiMode & 48) == 32);
            case 1:
                return Boolean.TRUE;
            default:
                return Boolean.FALSE;
        }
    }
}
