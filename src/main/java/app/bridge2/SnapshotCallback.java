/*
 * Runs after a permission request returns. It ignores the request's results and, if the call is
 * still current, replies with a fresh checkPermission status for the stored name and precision
 * wish.
 */
package app.bridge2;

import app.bridge.DataResult;
import app.bridge.PendingCall;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SnapshotCallback implements Function1 {
    public final PendingCall reply;
    public final PermissionsHandler handler;
    public final String name;
    public final boolean wantFine;

    public SnapshotCallback(PendingCall reply, PermissionsHandler handler, String name, boolean wantFine) {
        this.reply = reply;
        this.handler = handler;
        this.name = name;
        this.wantFine = wantFine;
    }

    @Override
    public final Object invoke(Object results) {
        PendingCall reply = this.reply;
        if (reply.isCurrent()) {
            // The status is read anew rather than taken from results, so it reflects the state at
            // reply time.
            JSONObject status = this.handler.checkPermission(this.name, this.wantFine);
            reply.complete(new DataResult(status));
        }
        return Unit.INSTANCE;
    }
}
