/*
 * A one-shot completion callback with two modes, chosen by kind. Kind 0 finishes a pending back
 * request in a SessionRegistry. Any other kind delivers a location fix and cancels every
 * CancellationSignal in a map. The shared BooleanRef guard lets only the first invoke act, so a
 * timeout and a real answer cannot both reach the reply. The creator fills the holder with the
 * scheduled timeout after construction; completion cancels that timeout if it is set.
 */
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

    public CancelableCallback(Ref.BooleanRef guard, Ref.ObjectRef holder, Object target, Object callback, Object reply, int kind) {
        this.kind = kind;
        this.guard = guard;
        this.holder = holder;
        this.target = target;
        this.callback = callback;
        this.reply = reply;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                SessionRegistry sessionRegistry = (SessionRegistry) this.target;
                String token = (String) this.callback;
                ShellCallback onDone = (ShellCallback) this.reply;
                Boolean handled = (Boolean) value;
                // The guard is checked and set before any other work, so a late timeout or a
                // second answer after completion does nothing and just returns Unit.
                if (!this.guard.element) {
                    this.guard.element = true;
                    // The timeout is null until the creator stores it in holder, so it is
                    // cancelled only if it is already set.
                    Runnable timeout = (Runnable) this.holder.element;
                    if (timeout != null) {
                        sessionRegistry.dispatcher.cancel(timeout);
                    }
                    // Removing the token stops SessionRegistry.reset from invoking this callback
                    // again with false.
                    sessionRegistry.pending.remove(token);
                    // Only a handled back stamps lastBackHandledMs with elapsed realtime; an
                    // unhandled one leaves the previous value.
                    if (handled) {
                        sessionRegistry.clock.getClass();
                        sessionRegistry.lastBackHandledMs = SystemClock.elapsedRealtime();
                    }
                    onDone.invoke(handled);
                }
                return Unit.INSTANCE;
            }
            default: {
                LinkedHashMap listeners = (LinkedHashMap) this.target;
                LocationFixCallback locationFixCallback = (LocationFixCallback) this.callback;
                BridgeConfig config = (BridgeConfig) this.reply;
                Location location = (Location) value;
                if (!this.guard.element) {
                    this.guard.element = true;
                    Runnable timeout = (Runnable) this.holder.element;
                    if (timeout != null) {
                        ((Dispatcher) config.dispatcher).cancel(timeout);
                    }
                    // Each signal is cancelled in its own try, so a RuntimeException from one does
                    // not stop the remaining cancels or the delivery of the location.
                    for (CancellationSignal signal : (Collection<CancellationSignal>) listeners.values()) {
                        try {
                            signal.cancel();
                        } catch (RuntimeException ignored) {
                        }
                    }
                    locationFixCallback.invoke(location);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
