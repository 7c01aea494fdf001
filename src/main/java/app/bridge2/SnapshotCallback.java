package app.bridge2;

import app.bridge.DataResult;
import app.bridge.PendingCall;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import org.json.JSONObject;

public final class SnapshotCallback implements Function1 {
    public final PendingCall reply;
    public final PermissionsHandler snapshots;
    public final String key;
    public final boolean verbose;

    public SnapshotCallback(PendingCall pendingCall, PermissionsHandler permissionsHandler, String str, boolean z) {
        this.reply = pendingCall;
        this.snapshots = permissionsHandler;
        this.key = str;
        this.verbose = z;
    }

    @Override
    public final Object invoke(Object obj) {
        Map unused = (Map) obj;
        PendingCall reply = this.reply;
        if (reply.isCurrent()) {
            JSONObject status = this.snapshots.checkPermission(this.key, this.verbose);
            reply.complete(new DataResult(status));
        }
        return Unit.INSTANCE;
    }
}
