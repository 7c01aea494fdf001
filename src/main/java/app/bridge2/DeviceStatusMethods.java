/*
 * Answers the read-only status calls of one namespace, selected by kind, by fetching a fresh JSON
 * snapshot from the provider on each call. In handle, both the plain name and its Sync twin route
 * to the same provider getter. deliver stores that getter's JSON as a string under the Sync name
 * in the registry's map, so a value read from there is only as fresh as the last deliver call.
 * kind selects the branch in deliver, handle and getSupportedMethods alike, so a new namespace
 * needs a case in all three.
 */
package app.bridge2;

import app.shell.ResultLauncher;

import app.bridge.CallRegistry;
import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.ResultSink;

import app.bridge3.DeviceInfoProvider;
import app.bridge3.LifecycleProvider;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only status snapshots for one namespace, chosen by [kind]:
 * 0 `battery.*`, 1 `device.*`, 2 `network.*`, 3 `storage.*`, anything else
 * `lifecycle.*`. Each namespace also publishes its `…Sync` method through
 * [deliver] as a synchronous snapshot.
 */
public final class DeviceStatusMethods implements MessageHandler, ResultSink {
    /**
     * Values 0 to 3 pick battery, device, network and storage; any other value picks lifecycle.
     */
    public final int kind;
    /**
     * A DeviceInfoProvider for kinds 0 to 3 and a LifecycleProvider otherwise. It is cast on each
     * use, so a mismatch fails only when a call runs.
     */
    public final Object provider;

    public DeviceStatusMethods(int kind, Object provider) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public final void deliver(CallRegistry registry) {
        // Each case overwrites one key, so calling deliver again refreshes that snapshot; toString
        // stores the JSON as text, not the object itself.
        switch (kind) {
            case 0:
                ((HashMap) registry.map).put("battery.getStatusSync",
                        ((DeviceInfoProvider) provider).getBatteryStatus().toString());
                return;
            // Device info comes from a static getter, so this case never reads the provider field.
            case 1:
                ((HashMap) registry.map).put("device.getInfoSync",
                        DeviceInfoProvider.getInfo().toString());
                return;
            case 2:
                ((HashMap) registry.map).put("network.getStatusSync",
                        ((DeviceInfoProvider) provider).getNetworkStatus().toString());
                return;
            case 3:
                ((HashMap) registry.map).put("storage.getSpaceSync",
                        ((DeviceInfoProvider) provider).getStorageSpace().toString());
                return;
            default:
                ((HashMap) registry.map).put("lifecycle.getStateSync",
                        ((LifecycleProvider) provider).getLifecycleState().toString());
                return;
        }
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pending) throws JSONException {
        switch (kind) {
            case 0: {
                String method = (String) request.request;
                // The Sync name is accepted here too, so a caller that reaches handle with it gets
                // a live snapshot rather than the delivered string.
                if (!method.equals("battery.getStatus") && !method.equals("battery.getStatusSync")) {
                    pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                } else {
                    pending.complete(new DataResult(((DeviceInfoProvider) provider).getBatteryStatus()));
                }
                return;
            }
            case 1: {
                DeviceInfoProvider device = (DeviceInfoProvider) provider;
                String method = (String) request.request;
                // getLocale reads the provider instance, while getInfo and its Sync twin use the
                // static getter.
                switch (method) {
                    case "device.getLocale": {
                        pending.complete(new DataResult(device.locale()));
                        return;
                    }
                    case "device.getInfo":
                    case "device.getInfoSync":
                        pending.complete(new DataResult(DeviceInfoProvider.getInfo()));
                        return;
                    default:
                        break;
                }
                // Any other name falls out of the switch to this failure.
                pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                return;
            }
            case 2: {
                String method = (String) request.request;
                if (!method.equals("network.getStatus") && !method.equals("network.getStatusSync")) {
                    pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                } else {
                    pending.complete(new DataResult(((DeviceInfoProvider) provider).getNetworkStatus()));
                }
                return;
            }
            case 3: {
                String method = (String) request.request;
                if (!method.equals("storage.getSpace") && !method.equals("storage.getSpaceSync")) {
                    pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                } else {
                    pending.complete(new DataResult(((DeviceInfoProvider) provider).getStorageSpace()));
                }
                return;
            }
            // Lifecycle is the catch-all kind, so any unexpected kind value ends up here and casts
            // the provider to LifecycleProvider.
            default: {
                String method = (String) request.request;
                if (!method.equals("lifecycle.getState") && !method.equals("lifecycle.getStateSync")) {
                    pending.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
                } else {
                    pending.complete(new DataResult(((LifecycleProvider) provider).getLifecycleState()));
                }
                return;
            }
        }
    }

    @Override
    public final List getSupportedMethods() {
        // The battery, network and storage getters are listed as WORKER, the device and lifecycle
        // ones as MAIN, and every Sync twin as SYNC.
        switch (kind) {
            case 0:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("battery.getStatus", ExecutionMode.WORKER, "battery", null, null, 0L, 248),
                        new FeatureQuery("battery.getStatusSync", ExecutionMode.SYNC, "battery", null, null, 0L, 248)});
            case 1:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("device.getInfo", ExecutionMode.MAIN, "device", null, null, 0L, 248),
                        new FeatureQuery("device.getInfoSync", ExecutionMode.SYNC, "device", null, null, 0L, 248),
                        new FeatureQuery("device.getLocale", ExecutionMode.MAIN, "device", null, null, 0L, 248)});
            case 2:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("network.getStatus", ExecutionMode.WORKER, "network", null, null, 0L, 248),
                        new FeatureQuery("network.getStatusSync", ExecutionMode.SYNC, "network", null, null, 0L, 248)});
            case 3:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("storage.getSpace", ExecutionMode.WORKER, "storage", null, null, 0L, 248),
                        new FeatureQuery("storage.getSpaceSync", ExecutionMode.SYNC, "storage", null, null, 0L, 248)});
            default:
                return CollectionsKt.listOf(new FeatureQuery[]{
                        new FeatureQuery("lifecycle.getState", ExecutionMode.MAIN, "lifecycle", null, null, 0L, 248),
                        new FeatureQuery("lifecycle.getStateSync", ExecutionMode.SYNC, "lifecycle", null, null, 0L, 248)});
        }
    }
}
