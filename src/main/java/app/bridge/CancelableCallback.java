package app.bridge;

import android.location.Location;
import android.os.SystemClock;

import app.bridge2.LocationFixCallback;
import androidx.core.os.CancellationSignal;
import app.shell.BridgeConfig;
import app.shell.ShellCallback;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class CancelableCallback implements Function1 {

    public final int kind;
    public final Ref.BooleanRef guard;
    public final Ref.ObjectRef holder;
    public final Object target;
    public final Object callback;
    public final Object reply;

    public CancelableCallback(Ref.BooleanRef guard, Ref.ObjectRef holder, Object target, Object callback, Object reply, int i) {
        this.kind = i;
        this.guard = guard;
        this.holder = holder;
        this.target = target;
        this.callback = callback;
        this.reply = reply;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                SessionRegistry sessionRegistry = (SessionRegistry) this.target;
                String str = (String) this.callback;
                ShellCallback shellCallback = (ShellCallback) this.reply;
                Boolean wentOnline = (Boolean) obj;
                if (!this.guard.element) {
                    this.guard.element = true;
                    Runnable runnable = (Runnable) this.holder.element;
                    if (runnable != null) {
                        sessionRegistry.dispatcher.cancel(runnable);
                    }
                    sessionRegistry.pending.remove(str);
                    if (wentOnline) {
                        sessionRegistry.clock.getClass();
                        sessionRegistry.idleSince = SystemClock.elapsedRealtime();
                    }
                    shellCallback.invoke(wentOnline);
                }
                return Unit.INSTANCE;
            }
            default: {
                LinkedHashMap listeners = (LinkedHashMap) this.target;
                LocationFixCallback locationFixCallback = (LocationFixCallback) this.callback;
                BridgeConfig bridgeConfig = (BridgeConfig) this.reply;
                Location location = (Location) obj;
                if (!this.guard.element) {
                    this.guard.element = true;
                    Runnable runnable2 = (Runnable) this.holder.element;
                    if (runnable2 != null) {
                        ((Dispatcher) bridgeConfig.dispatcher).cancel(runnable2);
                    }
                    for (CancellationSignal locationHolder : (Collection<CancellationSignal>) listeners.values()) {
                        try {
                            locationHolder.cancel();
                        } catch (RuntimeException unused) {
                        }
                    }
                    locationFixCallback.invoke(location);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
