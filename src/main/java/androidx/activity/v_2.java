package androidx.activity;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public final class v_2 {
    public final ArrayList c;
    public boolean b;
    public final Object a;

    public v_2(Executor executor, l_2 callback) {
        this.a = new Object();
        this.c = new ArrayList();
    }
}
