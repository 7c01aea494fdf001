/*
 * Filters location fixes from one provider before passing them to a callback, using a
 * ThrottleState that may be shared with listeners for other providers. A fix older than the last
 * accepted fix is dropped. When throttling is on, a non-GPS fix that arrives within minIntervalMs
 * of the last GPS fix is also dropped, while GPS fixes are not throttled. Accepted fixes update
 * the timestamps before the callback runs.
 */
package app.bridge3;

import android.location.Location;
import android.location.LocationListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ThrottledLocationListener implements LocationListener {

    public final ThrottleState throttle;
    public final String provider;
    public final Function1 callback;

    public ThrottledLocationListener(ThrottleState throttleState, String provider, Function1 resultHandler) {
        this.throttle = throttleState;
        this.provider = provider;
        this.callback = resultHandler;
    }

    @Override
    public final void onLocationChanged(Location location) {
        boolean soonAfterGps;
        Intrinsics.checkNotNullParameter(location, "location");
        long time = location.getTime();
        String provider = this.provider;
        Intrinsics.checkNotNullParameter(provider, "provider");
        ThrottleState throttleState = this.throttle;
        // Older fixes are dropped; when throttling, non-GPS fixes shortly after a GPS fix are dropped too.
        if (time >= throttleState.lastFixTime) {
            // With minIntervalMs 5000 and a GPS fix at 10000, a network fix at 12000 is 2000 ms
            // later and dropped, but one at 15000 is accepted. The sentinel check stops time minus
            // Long.MIN_VALUE from overflowing.
            if (throttleState.lastGpsTime != Long.MIN_VALUE && time - throttleState.lastGpsTime < throttleState.minIntervalMs) {
                soonAfterGps = true;
            } else {
                soonAfterGps = false;
            }
            if (!throttleState.throttleEnabled || provider.equals("gps") || !soonAfterGps) {
                throttleState.lastFixTime = time;
                if (provider.equals("gps")) {
                    throttleState.lastGpsTime = time;
                }
                this.callback.invoke(location);
            }
        }
    }
}
