/*
 * Serves either the lifecycle stream or location updates, picked by the constructor used. For
 * location, open reads precise, minIntervalMs and minDistanceM from the arguments and registers
 * one ThrottledLocationListener per enabled provider on the main looper. It returns a ShellTask
 * holding the registered listeners and the LocationManager. Each fix passes through a kind 1
 * ResultHandler, which posts it to the main thread via the Dispatcher kept in listener.
 */
package app.bridge;

import android.location.LocationManager;
import android.os.Looper;
import app.bridge3.DefaultSupplier;
import app.bridge3.LifecycleProvider;
import app.bridge3.ThrottleState;
import app.bridge3.ThrottledLocationListener;
import app.shell.BridgeConfig;
import app.shell.ShellCallback;
import app.shell.ShellTask;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stream source for lifecycle state (kind 0) or location fixes (kind 1).
 */
public final class LocationModule implements StreamSource {
    public final int kind;
    /**
     * Holds a LifecycleProvider for kind 0 and a BridgeConfig for kind 1.
     */
    public final Object source;
    /**
     * Kind 0 stores the shell callback here in open; kind 1 keeps the Dispatcher that
     * ResultHandler uses to post fixes.
     */
    public Object listener;

    public LocationModule(LifecycleProvider source) {
        kind = 0;
        this.source = source;
    }

    @Override
    public String getFeature() {
        switch (kind) {
            case 0:
                return "lifecycle";
            default:
                return "location";
        }
    }

    @Override
    public boolean isReplayable() {
        switch (kind) {
            case 0:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Function0 open(JsonArgs args, ShellCallback callback) throws BridgeException {
        switch (kind) {
            case 0: {
                this.listener = callback;
                callback.invoke(((LifecycleProvider) source).getState());
                return new DeferredTask(9, this);
            }
            default: {
                boolean highAccuracy = args.requireBoolean("precise");
                long minInterval = args.coerceLong("minIntervalMs", 5000L, 1000L, 3600000L);
                float minDistance = args.coerceInt("minDistanceM", 0, 0, 100_000);
                BridgeConfig config = (BridgeConfig) source;
                Function1 onFix = new ResultHandler(this, callback, 1);
                LocationManager manager = (LocationManager) config.locationManager;
                // With no LocationManager, nothing is registered and a DefaultSupplier is returned
                // instead of the ShellTask.
                if (manager == null) {
                    return new DefaultSupplier();
                }
                List providers = config.enabledProviders();
                // GPS counts only when precise is true and gps is among the enabled providers.
                boolean wantGps = highAccuracy && providers.contains("gps");
                // Example: minIntervalMs 5000 gives max(10 000, 10 000) = 10 000, and 20 000 gives
                // 40 000.
                ThrottleState settings =
                        new ThrottleState(
                                wantGps,
                                Math.max(2 * minInterval, 10_000L));
                ArrayList<ThrottledLocationListener> active = new ArrayList<>(providers.size());
                Iterator it = providers.iterator();
                while (it.hasNext()) {
                    String provider = (String) it.next();
                    ThrottledLocationListener listener = new ThrottledLocationListener(settings, provider, onFix);
                    // A provider that throws SecurityException or IllegalArgumentException is
                    // skipped and left out of active, while the rest still register. If all fail,
                    // the returned task holds an empty list.
                    try {
                        // Callbacks arrive on the Dispatcher's main looper.
                        Looper looper = ((Dispatcher) config.dispatcher).mainHandler.getLooper();
                        Intrinsics.checkNotNullExpressionValue(looper, "getLooper(...)");
                        manager.requestLocationUpdates(
                                provider, minInterval, minDistance, listener, looper);
                        active.add(listener);
                    } catch (SecurityException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
                return new ShellTask(active, manager, 8);
            }
        }
    }

    @Override
    public String getStreamName() {
        switch (kind) {
            case 0:
                return "lifecycle";
            default:
                return "location";
        }
    }

    public LocationModule(BridgeConfig config, Dispatcher listener) {
        kind = 1;
        source = config;
        this.listener = listener;
    }
}
