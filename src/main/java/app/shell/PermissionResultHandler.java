/*
 * Receives a permission result and completes the request that caused it; the request's parts
 * arrive as untyped fields and are cast according to kind. Kind 0 answers a WebView media
 * PermissionRequest, and kind 1 answers a geolocation prompt. Any other kind wraps a bridge
 * payload in a SettleTask and hands it to the dispatcher. The media and geolocation paths grant
 * only when isBridgeAllowed holds and the requesting origin passes allowedOrigins; otherwise they
 * deny.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import app.bridge.CancelFlag;
import app.bridge.Dispatcher;
import app.bridge.PageBinding;
import app.bridge.SettleTask;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Handles web media and geolocation permission results, or forwards a bridge payload, depending on {@code kind}. */
public final class PermissionResultHandler implements Function1 {
    /**
     * Selects the branch in invoke, and with it how owner, config, request and extra are cast.
     */
    public final int kind;
    public final Object owner;
    public final Object config;
    public final Object request;
    public final Object extra;

    public PermissionResultHandler(Object owner, Object config, Object request, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.config = config;
        this.request = request;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object it) {
        Object extra = this.extra;
        Object request = this.request;
        Object config = this.config;
        Object owner = this.owner;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) owner;
                ShellConfig shellConfig = (ShellConfig) config;
                PermissionRequest permissionRequest = (PermissionRequest) request;
                ArrayList requestedResources = (ArrayList) extra;
                Map granted = (Map) it;
                Intrinsics.checkNotNullParameter(granted, "result");
                if (activity.isBridgeAllowed() && shellConfig.allowedOrigins.allows(permissionRequest.getOrigin())) {
                    // Only resources that the page requested and the user allowed are granted. For
                    // example, a page asking for video and audio with only CAMERA allowed gets
                    // VIDEO_CAPTURE alone. With neither allowed, the request gets deny() rather
                    // than an empty grant.
                    ArrayList toGrant = new ArrayList(2);
                    if (requestedResources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
                        Boolean cameraGranted = (Boolean) granted.get("android.permission.CAMERA");
                        if (cameraGranted != null && cameraGranted.booleanValue()) {
                            toGrant.add(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
                        }
                    }
                    if (requestedResources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
                        Boolean audioGranted = (Boolean) granted.get("android.permission.RECORD_AUDIO");
                        if (audioGranted != null && audioGranted.booleanValue()) {
                            toGrant.add(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
                        }
                    }
                    if (toGrant.isEmpty()) {
                        permissionRequest.deny();
                    } else {
                        permissionRequest.grant((String[]) toGrant.toArray(new String[0]));
                    }
                } else {
                    permissionRequest.deny();
                }
                return Unit.INSTANCE;
            case 1:
                MainActivity geoActivity = (MainActivity) owner;
                ShellConfig geoConfig = (ShellConfig) config;
                String origin = (String) request;
                GeolocationPermissions.Callback geoCallback = (GeolocationPermissions.Callback) extra;
                Map locResult = (Map) it;
                Intrinsics.checkNotNullParameter(locResult, "result");
                boolean locGranted = false;
                // Either fine or coarse location is enough to grant.
                if (geoActivity.isBridgeAllowed() && geoConfig.allowedOrigins.allowsUrl(origin)) {
                    Boolean fineLoc = (Boolean) locResult.get("android.permission.ACCESS_FINE_LOCATION");
                    if (fineLoc != null ? fineLoc.booleanValue() : false) {
                        locGranted = true;
                    } else {
                        Boolean coarseLoc = (Boolean) locResult.get("android.permission.ACCESS_COARSE_LOCATION");
                        if (coarseLoc != null ? coarseLoc.booleanValue() : false) {
                            locGranted = true;
                        }
                    }
                }
                // The third argument, false, asks the WebView not to retain the decision, so the
                // origin is asked again on its next geolocation request.
                geoCallback.invoke(origin, locGranted, false);
                return Unit.INSTANCE;
            default:
                Dispatcher dispatcher = (Dispatcher) owner;
                CancelFlag cancelFlag = (CancelFlag) config;
                PageBinding binding = (PageBinding) request;
                AtomicReference channel = (AtomicReference) extra;
                String jsPayload = (String) it;
                Intrinsics.checkNotNullParameter(jsPayload, "payload");
                // The payload is wrapped in a SettleTask together with the cancel flag, binding
                // and shared AtomicReference, then passed to postToMain. A null payload fails the
                // parameter check above first.
                dispatcher.postToMain(new SettleTask(cancelFlag, binding, jsPayload, channel));
                return Unit.INSTANCE;
        }
    }
}
