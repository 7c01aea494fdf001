/*
 * Serves two location bridge calls from a shared BridgeConfig source. location.getLastKnown
 * answers from the cached fix or an empty object. location.getLocation checks that location
 * services are on, may reuse a cached fix within maxAgeMs, and otherwise asks every enabled
 * provider for a current fix at once. Provider answers and a posted timeout both go through one
 * ShellCallback wrapping a CancelableCallback, which is built with the finished flag, the timeout
 * handle, per-provider cancellation signals and the LocationFixCallback.
 */
package app.bridge2;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.location.LocationManagerCompat;
import androidx.core.os.CancellationSignal;

import app.bridge.DataResult;
import app.bridge.Dispatcher;
import app.bridge.ErrorCode;
import app.bridge.ErrorResult;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.CancelableCallback;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.BridgeException;
import app.bridge.ShellWindowController;

import app.shell.BridgeConfig;
import app.shell.ResultLauncher;
import app.shell.ShellCallback;
import app.shell.ShellTask;
import app.shell.web.WebShellUtils;

import app.bridge3.LocationErrorListener;
import app.bridge3.LocationUpdateListener;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationHandler implements MessageHandler {
    public final BridgeConfig locationSource;

    public LocationHandler(BridgeConfig locationSource, Dispatcher dispatcher) {
        this.locationSource = locationSource;
    }

    @Override
    public final void handle(ResultLauncher holder, PendingCall reply) throws BridgeException, JSONException {
        BridgeConfig source = this.locationSource;
        LocationManager manager = source.locationManager;
        JsonArgs args = (JsonArgs) holder.owner;
        String method = (String) holder.request;
        if (method.equals("location.getLastKnown")) {
            // An absent fix yields an empty JSON object rather than an error.
            Location location = source.lastKnownLocation(args.requireBoolean("precise"), 0L);
            JSONObject result = location == null ? new JSONObject() : WebShellUtils.locationToJson(location);
            reply.complete(new DataResult(result));
            return;
        }
        if (method.equals("location.getLocation")) {
            boolean precise = args.requireBoolean("precise");
            // Read with default 15000 ms and the bounds 1000 and 30000 ms.
            long timeoutMs = args.coerceLong("timeoutMs", 15000L, 1000L, 30000L);
            // The default of 0 skips the cached-fix shortcut below; the upper bound 86400000 ms is
            // one day.
            long maxAgeMs = args.coerceLong("maxAgeMs", 0L, 0L, 86400000L);
            boolean enabled;
            if (manager != null) {
                try {
                    // From API 28 the platform's overall location switch is asked; earlier,
                    // enabled means the network or gps provider is on.
                    if (Build.VERSION.SDK_INT >= 28) {
                        enabled = LocationManagerCompat.isLocationEnabled(manager);
                    } else if (manager.isProviderEnabled("network") || manager.isProviderEnabled("gps")) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                } catch (RuntimeException e) {
                    // A runtime failure while querying counts as switched off.
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            ErrorCode unavailable = ErrorCode.UNAVAILABLE;
            // Services off is sent as a completed ErrorResult with reason services-off, not
            // through reply.fail, so the caller also gets a details object.
            if (!enabled) {
                JSONObject details = new JSONObject();
                details.put("reason", "services-off");
                reply.complete(new ErrorResult(unavailable, "Location is switched off on this device.", details));
                return;
            }
            // A recent enough cached fix answers at once.
            if (maxAgeMs > 0L) {
                Location cached = source.lastKnownLocation(precise, maxAgeMs);
                if (cached != null) {
                    JSONObject result = WebShellUtils.locationToJson(cached);
                    reply.complete(new DataResult(result));
                    return;
                }
            }
            // Checked before any listener is built, so a device with no enabled provider gets
            // reason no-provider at once instead of waiting for the timeout.
            if (source.enabledProviders().isEmpty()) {
                JSONObject details = new JSONObject();
                details.put("reason", "no-provider");
                reply.complete(new ErrorResult(unavailable, "Nothing on this device can find its position.", details));
                return;
            }
            LocationFixCallback callback = new LocationFixCallback(reply, this, precise);
            List providers = source.enabledProviders();
            if (manager != null && !providers.isEmpty()) {
                // gps is preferred only when precise is asked and gps is among the enabled
                // providers; the selector also gets FixMapper(2), which maps each fix to its
                // accuracy or null.
                boolean preferGps = precise && providers.contains("gps");
                ShellWindowController selector = new ShellWindowController(providers, preferGps, new FixMapper(2));
                // Capacity is derived from the provider count, with a floor of 16.
                int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(providers, 10));
                LinkedHashMap signals = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                // Each provider gets its own CancellationSignal, looked up by provider name when
                // its request is issued below.
                for (Object provider : providers) {
                    signals.put(provider, new CancellationSignal());
                }
                // finished and timeout are shared by reference with CancelableCallback, so this
                // method's loop sees completion as soon as it happens.
                BooleanRef finished = new BooleanRef();
                ObjectRef timeout = new ObjectRef();
                CancelableCallback completion = new CancelableCallback(finished, timeout, signals, callback, source, 1);
                ShellCallback onFix = new ShellCallback(5, completion);
                // The timeout handle is stored before any provider request starts, so a completion
                // triggered during the loop can already find it in timeout.element.
                timeout.element = source.dispatcher.postDelayed(timeoutMs, new ShellTask(onFix, selector, 7));
                // Ask every provider at once; the first usable fix wins.
                for (String provider : (List<String>) providers) {
                    // Stops issuing requests once completion has set finished, which can happen
                    // inside an earlier iteration.
                    if (finished.element) {
                        return;
                    }
                    try {
                        LocationManagerCompat.getCurrentLocation(manager, provider, (CancellationSignal) MapsKt.getValue(signals, provider), new LocationUpdateListener(source), new LocationErrorListener(onFix, selector, provider));
                    } catch (SecurityException e) {
                        // A provider that throws SecurityException or IllegalArgumentException is
                        // offered to the selector as a null fix for that provider, and the outcome
                        // goes to onFix like any other answer.
                        onFix.invoke(selector.offerFix(null, provider));
                    } catch (IllegalArgumentException e) {
                        onFix.invoke(selector.offerFix(null, provider));
                    }
                }
                return;
            }
            // Reached only when manager is null or the second provider list is empty;
            // LocationFixCallback then falls back to the last known fix or TIMEOUT.
            callback.invoke(null);
            return;
        }
        reply.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
    }

    @Override
    public final List getSupportedMethods() {
        // getLocation runs in MAIN mode, while getLastKnown runs in WORKER mode. Both belong to
        // feature location and name ACCESS_COARSE_LOCATION.
        return CollectionsKt.listOf(new FeatureQuery[]{new FeatureQuery("location.getLocation", ExecutionMode.MAIN, "location", "android.permission.ACCESS_COARSE_LOCATION", null, 40000L, 112), new FeatureQuery("location.getLastKnown", ExecutionMode.WORKER, "location", "android.permission.ACCESS_COARSE_LOCATION", null, 0L, 240)});
    }
}
