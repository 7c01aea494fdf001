package app.bridge;

import android.location.Location;
import android.os.SystemClock;

import app.bridge2.LocationFixCallback;
import app.location.LocationHolder;
import app.shell.BridgeConfig;
import app.shell.ShellCallback;
import h0.Unit;
import o0.Function1;
import p0.BooleanRef;
import p0.ObjectRef;

import java.util.Collection;
import java.util.LinkedHashMap;

public final class CancelableCallback implements Function1 {

    public final int kind;
    public final BooleanRef guard;
    public final ObjectRef holder;
    public final Object target;
    public final Object callback;
    public final Object reply;

    public CancelableCallback(BooleanRef guard, ObjectRef holder, Object target, Object callback, Object reply, int i) {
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
                boolean booleanValue = wentOnline;
                if (!this.guard.a) {
                    this.guard.a = true;
                    Runnable runnable = (Runnable) this.holder.a;
                    if (runnable != null) {
                        sessionRegistry.dispatcher.cancel(runnable);
                    }
                    sessionRegistry.pending.remove(str);
                    if (booleanValue) {
                        sessionRegistry.clock.getClass();
                        sessionRegistry.idleSince = SystemClock.elapsedRealtime();
                    }
                    shellCallback.invoke(wentOnline);
                }
                return Unit.c;
            }
            default: {
                LinkedHashMap listeners = (LinkedHashMap) this.target;
                LocationFixCallback locationFixCallback = (LocationFixCallback) this.callback;
                BridgeConfig bridgeConfig = (BridgeConfig) this.reply;
                Location location = (Location) obj;
                if (!this.guard.a) {
                    this.guard.a = true;
                    Runnable runnable2 = (Runnable) this.holder.a;
                    if (runnable2 != null) {
                        ((Dispatcher) bridgeConfig.dispatcher).cancel(runnable2);
                    }
                    for (LocationHolder locationHolder : (Collection<LocationHolder>) listeners.values()) {
                        try {
                            locationHolder.remove();
                        } catch (RuntimeException unused) {
                        }
                    }
                    locationFixCallback.invoke(location);
                }
                return Unit.c;
            }
        }
    }
}
