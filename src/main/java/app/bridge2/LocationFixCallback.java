package app.bridge2;

import android.location.Location;

import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.PendingCall;

import app.shell.web.WebShellUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class LocationFixCallback implements Function1 {
    public final PendingCall reply;
    public final LocationHandler locator;
    public final boolean precise;

    public LocationFixCallback(PendingCall pendingCall, LocationHandler locationHandler, boolean z) {
        this.reply = pendingCall;
        this.locator = locationHandler;
        this.precise = z;
    }

    @Override
    public final Object invoke(Object fix) {
        Location location = (Location) fix;
        PendingCall pendingCall = this.reply;
        if (pendingCall.isCurrent()) {
            if (location != null) {
                JSONObject result = WebShellUtils.locationToJson(location);
                pendingCall.complete(new DataResult(result));
            } else {
                Location freshest = this.locator.locationSource.lastKnownLocation(this.precise, 0L);
                if (freshest != null) {
                    JSONObject result2 = WebShellUtils.locationToJson(freshest);
                    pendingCall.complete(new DataResult(result2));
                } else {
                    pendingCall.fail(ErrorCode.TIMEOUT, "No position could be found in time.");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
