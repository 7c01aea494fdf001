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

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.text.format.DateFormat;

import platform.DeviceInfoProvider;
import platform.LifecycleProvider;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only status snapshots for one namespace, chosen by [kind]:
 * 0 `battery.*`, 1 `device.*`, 2 `network.*`, 3 `storage.*`, anything else
 * `lifecycle.*`. Each namespace also publishes its `…Sync` method through
 * [deliver] as a synchronous snapshot.
 */
public final class DeviceStatusMethods implements MessageHandler, ResultSink {
    public final int kind;
    public final Object provider;

    public DeviceStatusMethods(int kind, Object provider) {
        this.kind = kind;
        this.provider = provider;
    }

    @Override
    public final void deliver(CallRegistry registry) {
        switch (kind) {
            case 0:
                ((HashMap) registry.values).put("battery.getStatusSync",
                        ((DeviceInfoProvider) provider).getBatteryStatus().toString());
                return;
            case 1:
                ((HashMap) registry.values).put("device.getInfoSync",
                        DeviceInfoProvider.getInfo().toString());
                return;
            case 2:
                ((HashMap) registry.values).put("network.getStatusSync",
                        ((DeviceInfoProvider) provider).getNetworkStatus().toString());
                return;
            case 3:
                ((HashMap) registry.values).put("storage.getSpaceSync",
                        ((DeviceInfoProvider) provider).getStorageSpace().toString());
                return;
            default:
                ((HashMap) registry.values).put("lifecycle.getStateSync",
                        ((LifecycleProvider) provider).getLifecycleState().toString());
                return;
        }
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pending) throws JSONException {
        switch (kind) {
            case 0: {
                String method = (String) request.request;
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
                switch (method) {
                    case "device.getLocale": {
                        Context context = device.context;
                        Configuration configuration = context.getResources().getConfiguration();
                        JSONArray tags = new JSONArray();
                        LocaleList locales = configuration.getLocales();
                        int size = locales.size();
                        for (int i = 0; i < size; i++) {
                            tags.put(locales.get(i).toLanguageTag());
                        }
                        String preferred = locales.size() > 0 ? locales.get(0).toLanguageTag() : "";
                        TimeZone zone = TimeZone.getDefault();
                        pending.complete(new DataResult(new JSONObject()
                                .put("languageTag", preferred)
                                .put("languageTags", tags)
                                .put("timeZone", zone.getID())
                                .put("utcOffsetMinutes", zone.getOffset(System.currentTimeMillis()) / 60000)
                                .put("hour24", DateFormat.is24HourFormat(context))));
                        return;
                    }
                    case "device.getInfo":
                    case "device.getInfoSync":
                        pending.complete(new DataResult(DeviceInfoProvider.getInfo()));
                        return;
                    default:
                        break;
                }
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
        switch (kind) {
            case 0:
                return i0.e_2.C(new FeatureQuery[]{
                        new FeatureQuery("battery.getStatus", ExecutionMode.WORKER, "battery", null, null, 0L, 248),
                        new FeatureQuery("battery.getStatusSync", ExecutionMode.SYNC, "battery", null, null, 0L, 248)});
            case 1:
                return i0.e_2.C(new FeatureQuery[]{
                        new FeatureQuery("device.getInfo", ExecutionMode.MAIN, "device", null, null, 0L, 248),
                        new FeatureQuery("device.getInfoSync", ExecutionMode.SYNC, "device", null, null, 0L, 248),
                        new FeatureQuery("device.getLocale", ExecutionMode.MAIN, "device", null, null, 0L, 248)});
            case 2:
                return i0.e_2.C(new FeatureQuery[]{
                        new FeatureQuery("network.getStatus", ExecutionMode.WORKER, "network", null, null, 0L, 248),
                        new FeatureQuery("network.getStatusSync", ExecutionMode.SYNC, "network", null, null, 0L, 248)});
            case 3:
                return i0.e_2.C(new FeatureQuery[]{
                        new FeatureQuery("storage.getSpace", ExecutionMode.WORKER, "storage", null, null, 0L, 248),
                        new FeatureQuery("storage.getSpaceSync", ExecutionMode.SYNC, "storage", null, null, 0L, 248)});
            default:
                return i0.e_2.C(new FeatureQuery[]{
                        new FeatureQuery("lifecycle.getState", ExecutionMode.MAIN, "lifecycle", null, null, 0L, 248),
                        new FeatureQuery("lifecycle.getStateSync", ExecutionMode.SYNC, "lifecycle", null, null, 0L, 248)});
        }
    }
}
