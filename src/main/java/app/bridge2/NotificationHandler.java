package app.bridge2;

import ai.selterex.shell.MainActivity;

import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.BridgeException;

import app.shell.NotificationHelper;
import app.shell.ResultLauncher;
import app.shell.ShellCallback;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationHandler implements MessageHandler {
    public long lastPostedAt;
    public final MainActivity activity;
    public final ShellCallback eventSink;
    public final LinkedHashMap idsByTag;
    public int nextId;

    public NotificationHandler(MainActivity mainActivity, ShellCallback shellCallback) {
        this.activity = mainActivity;
        this.eventSink = shellCallback;
        this.idsByTag = new LinkedHashMap<>();
        this.nextId = 1;
    }

    // Drops the oldest tag once 64 are remembered, then hands out the next id.
    public final int allocateId() {
        if (this.idsByTag.size() >= 64) {
            LinkedHashMap linkedHashMap = this.idsByTag;
            Set keys = linkedHashMap.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            linkedHashMap.remove((String) CollectionsKt.firstOrNull(keys));
        }
        int i = this.nextId + 1;
        this.nextId = i;
        return i;
    }

    @Override // app.bridge.MessageHandler
    public final void handle(ResultLauncher resultHolder, PendingCall pendingCall) throws BridgeException, JSONException {
        JsonArgs args = (JsonArgs) resultHolder.owner;
        String str = (String) resultHolder.request;
        if (!Intrinsics.areEqual(str, "notifications.notify")) {
            if (Intrinsics.areEqual(str, "notifications.cancel")) {
                String id = args.requireString("id");
                Integer tagged = (Integer) this.idsByTag.remove(id);
                if (tagged == null) {
                    tagged = StringsKt.toIntOrNull(id);
                }
                if (tagged != null) {
                    try {
                        NotificationManagerCompat.from(this.activity).cancel(null, tagged.intValue());
                    } catch (RuntimeException ignored) {
                    }
                }
                JSONObject cancelled = new JSONObject();
                cancelled.put("cancelled", tagged != null);
                pendingCall.complete(new DataResult(cancelled));
                return;
            }
            pendingCall.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + str + ".");
            return;
        }
        String title = StringsKt.take(args.requireString("title"), 120);
        String q = args.optString("body");
        if (q == null) {
            q = "";
        }
        String body = StringsKt.take(q, 500);
        String arg = args.optString("id");
        String tag = arg != null ? StringsKt.trim(arg).toString() : null;
        if (tag != null && tag.length() <= 0) {
            tag = null;
        }
        long now = SystemClock.elapsedRealtime();
        if (now - this.lastPostedAt < 1500) {
            pendingCall.fail(ErrorCode.BUSY, "Notifications are being posted too quickly.");
            return;
        }
        this.lastPostedAt = now;
        int id2;
        if (tag != null) {
            Integer existing = (Integer) this.idsByTag.get(tag);
            if (existing == null) {
                existing = allocateId();
                this.idsByTag.put(tag, existing);
            }
            id2 = existing.intValue();
        } else {
            id2 = allocateId();
        }
        NotificationHelper.showNotification(this.activity, title, body, id2);
        JSONObject event = new JSONObject().put("id", tag == null ? String.valueOf(id2) : tag).put("action", "shown");
        Intrinsics.checkNotNullExpressionValue(event, "put(...)");
        this.eventSink.invoke(event);
        JSONObject shown = new JSONObject();
        shown.put("id", tag == null ? String.valueOf(id2) : tag);
        shown.put("posted", NotificationManagerCompat.from(this.activity).areNotificationsEnabled());
        pendingCall.complete(new DataResult(shown));
    }

    @Override // app.bridge.MessageHandler
    public final List getSupportedMethods() {
        ExecutionMode executionMode;
        return CollectionsKt.listOf(new FeatureQuery[]{new FeatureQuery("notifications.notify", executionMode = ExecutionMode.MAIN, "notifications", "android.permission.POST_NOTIFICATIONS", null, 0L, 224), new FeatureQuery("notifications.cancel", executionMode, "notifications", "android.permission.POST_NOTIFICATIONS", null, 0L, 240)});
    }
}
