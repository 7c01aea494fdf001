package app.bridge2;

import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import app.bridge.DataResult;
import app.bridge.Dispatcher;
import app.bridge.ErrorCode;
import app.bridge.ErrorResult;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.FixSelector;
import app.bridge.JsonArgs;
import app.bridge.LocationCompletion;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.BridgeException;

import app.shell.BridgeConfig;
import app.shell.ResultHolder;
import app.shell.ShellCallback;
import app.shell.TimeoutTask;
import app.shell.web.WebShellUtils;

import storage.LocationErrorListener;
import storage.LocationUpdateListener;

import collections.ArrayUtils;
import collections.CollectionUtils2;
import collections.MapUtils;

import runtime.BooleanRef;
import runtime.ObjectRef;

import platform.LocationSettings;

import positioning.LocationProvider;

import cancellation.LocationHolder;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationHandler implements MessageHandler {
    public final BridgeConfig locationSource;

    public LocationHandler(BridgeConfig locationSource, Dispatcher dispatcher) {
        this.locationSource = locationSource;
    }

    @Override // app.bridge.MessageHandler
    public final void handle(ResultHolder holder, PendingCall reply) throws BridgeException, JSONException {
        BridgeConfig source = this.locationSource;
        LocationManager manager = (LocationManager) source.locationManager;
        JsonArgs args = (JsonArgs) holder.second;
        String method = (String) holder.first;
        if (method.equals("location.getLastKnown")) {
            Location location = source.lastKnownLocation(args.getBoolean("precise"), 0L);
            JSONObject result = location == null ? new JSONObject() : WebShellUtils.locationToJson(location);
            reply.complete(new DataResult(result));
            return;
        }
        if (method.equals("location.getLocation")) {
            boolean precise = args.getBoolean("precise");
            long timeoutMs = args.getLong("timeoutMs", 15000L, 1000L, 30000L);
            long maxAgeMs = args.getLong("maxAgeMs", 0L, 0L, 86400000L);
            boolean enabled;
            if (manager != null) {
                try {
                    int flags = LocationProvider.flags;
                    if (Build.VERSION.SDK_INT >= 28) {
                        enabled = LocationSettings.isLocationEnabled(manager);
                    } else if (manager.isProviderEnabled("network") || manager.isProviderEnabled("gps")) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                } catch (RuntimeException e) {
                    enabled = false;
                }
            } else {
                enabled = false;
            }
            ErrorCode unavailable = ErrorCode.UNAVAILABLE;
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
            if (source.enabledProviders().isEmpty()) {
                JSONObject details = new JSONObject();
                details.put("reason", "no-provider");
                reply.complete(new ErrorResult(unavailable, "Nothing on this device can find its position.", details));
                return;
            }
            LocationFixCallback callback = new LocationFixCallback(reply, this, precise);
            List providers = source.enabledProviders();
            if (manager != null && !providers.isEmpty()) {
                boolean preferGps = precise && providers.contains("gps");
                FixSelector selector = new FixSelector(providers, preferGps, new FixMapper(2));
                int capacity = MapUtils.mapCapacity(CollectionUtils2.sizeOrDefault(providers));
                LinkedHashMap signals = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                for (Object provider : providers) {
                    signals.put(provider, new LocationHolder());
                }
                BooleanRef finished = new BooleanRef();
                ObjectRef timeout = new ObjectRef();
                LocationCompletion completion = new LocationCompletion(finished, timeout, signals, callback, source, 1);
                ShellCallback onFix = new ShellCallback(5, completion);
                timeout.element = ((Dispatcher) source.dispatcher).schedule(timeoutMs, new TimeoutTask(onFix, selector, 7));
                // Ask every provider at once; the first usable fix wins.
                for (String provider : (List<String>) providers) {
                    if (finished.element) {
                        return;
                    }
                    try {
                        LocationProvider.requestCurrentLocation(manager, provider, (LocationHolder) MapUtils.getValue(signals, provider), new LocationErrorListener(source), new LocationUpdateListener(onFix, selector, provider));
                    } catch (SecurityException e) {
                        onFix.invoke(selector.offer(null, provider));
                    } catch (IllegalArgumentException e) {
                        onFix.invoke(selector.offer(null, provider));
                    }
                }
                return;
            }
            callback.invoke(null);
            return;
        }
        String message = "This app shell does not offer " + method + ".";
        reply.fail(ErrorCode.UNSUPPORTED_METHOD, message);
    }

    @Override // app.bridge.MessageHandler
    public final List getSupportedMethods() {
        return ArrayUtils.listOf(new FeatureQuery[]{new FeatureQuery("location.getLocation", ExecutionMode.MAIN, "location", "android.permission.ACCESS_COARSE_LOCATION", null, 40000L, 112), new FeatureQuery("location.getLastKnown", ExecutionMode.WORKER, "location", "android.permission.ACCESS_COARSE_LOCATION", null, 0L, 240)});
    }
}
