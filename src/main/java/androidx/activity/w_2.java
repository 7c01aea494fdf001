package androidx.activity;

import java.util.ListIterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shell.BackPressController;

public final class w_2 extends Lambda implements Function1 {
    public final int a;
    public final b0_2 b;

    public w_2(b0_2 registry, int i) {
        super(1);
        this.a = i;
        this.b = registry;
    }

    @Override
    public final Object invoke(Object obj) {
        Object next;
        switch (this.a) {
            case 0: {
                b0_2 registry = this.b;
                ListIterator listIterator = registry.b.listIterator(registry.b.size());
                do {
                    if (!listIterator.hasPrevious()) {
                        next = null;
                        break;
                    }
                    next = listIterator.previous();
                } while (!((BackPressController) next).enabled);
                BackPressController backPressController = (BackPressController) next;
                if (registry.c != null) {
                    registry.b();
                }
                registry.c = backPressController;
                return Unit.INSTANCE;
            }
            default: {
                b0_2 registry2 = this.b;
                if (registry2.c == null) {
                    ListIterator listIterator2 = registry2.b.listIterator(registry2.b.size());
                    while (true) {
                        if (listIterator2.hasPrevious()) {
                            next = listIterator2.previous();
                            if (!((BackPressController) next).enabled) {
                                continue;
                            }
                        } else {
                            next = null;
                        }
                        BackPressController backPressController2 = (BackPressController) next;
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
