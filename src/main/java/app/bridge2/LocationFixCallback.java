/*
 * Completes a pending location call once a fix attempt ends. A delivered fix is sent as JSON;
 * otherwise the handler's last known location is tried, and only if that is also missing does the
 * call fail with TIMEOUT.
 */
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
    public final LocationHandler handler;
    public final boolean precise;

    public LocationFixCallback(PendingCall reply, LocationHandler handler, boolean precise) {
        this.reply = reply;
        this.handler = handler;
        this.precise = precise;
    }

    @Override
    public final Object invoke(Object fix) {
        Location location = (Location) fix;
        PendingCall reply = this.reply;
        // Nothing happens unless the reply is still current, so a stale callback leaves the reply
        // untouched.
        if (reply.isCurrent()) {
            if (location != null) {
                JSONObject result = WebShellUtils.locationToJson(location);
                reply.complete(new DataResult(result));
            } else {
                // Uses the same precision wish and a 0L age, just as location.getLastKnown does.
                Location freshest = this.handler.locationSource.lastKnownLocation(this.precise, 0L);
                if (freshest != null) {
                    JSONObject result = WebShellUtils.locationToJson(freshest);
                    reply.complete(new DataResult(result));
                } else {
                    reply.fail(ErrorCode.TIMEOUT, "No position could be found in time.");
                }
            }
        }
        return Unit.INSTANCE;
    }
}
