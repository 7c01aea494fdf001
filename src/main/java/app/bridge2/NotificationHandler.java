/*
 * Posts and cancels local notifications for the page. Each notify is rate-limited to one per 1500
 * ms and gets an integer id, either reused for a caller-given tag through idsByTag or freshly
 * allocated. It then emits a shown event through eventSink and replies with the tag or the numeric
 * id. cancel accepts either a tag or a numeric id string.
 */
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
    /**
     * elapsedRealtime of the last accepted notify; starts at 0.
     */
    public long lastPostedAt;
    public final MainActivity activity;
    public final ShellCallback eventSink;
    /**
     * Maps tags to notification ids in insertion order, so the oldest tag is the first key and is
     * evicted first.
     */
    public final LinkedHashMap idsByTag;
    /**
     * Last id handed out; it starts at 1, so the first allocated id is 2.
     */
    public int nextId;

    public NotificationHandler(MainActivity activity, ShellCallback eventSink) {
        this.activity = activity;
        this.eventSink = eventSink;
        this.idsByTag = new LinkedHashMap<>();
        this.nextId = 1;
    }

    // Drops the oldest tag once 64 are remembered, then hands out the next id.
    public final int allocateId() {
        // Eviction forgets only the mapping; the notification under that id stays, and a later
        // notify with that tag gets a new id.
        if (this.idsByTag.size() >= 64) {
            LinkedHashMap tags = this.idsByTag;
            Set keys = tags.keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            tags.remove((String) CollectionsKt.firstOrNull(keys));
        }
        int id = this.nextId + 1;
        this.nextId = id;
        return id;
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pendingCall) throws BridgeException, JSONException {
        JsonArgs args = (JsonArgs) request.owner;
        String method = (String) request.request;
        if (!Intrinsics.areEqual(method, "notifications.notify")) {
            if (Intrinsics.areEqual(method, "notifications.cancel")) {
                String id = args.requireString("id");
                // The tag lookup comes first and removes the mapping; for example, "7" with no
                // such tag falls back to numeric id 7.
                Integer cancelId = (Integer) this.idsByTag.remove(id);
                if (cancelId == null) {
                    cancelId = StringsKt.toIntOrNull(id);
                }
                if (cancelId != null) {
                    try {
                        // Cancel failures are ignored; cancelled still reports true whenever an id
                        // was found.
                        NotificationManagerCompat.from(this.activity).cancel(null, cancelId.intValue());
                    } catch (RuntimeException ignored) {
                    }
                }
                JSONObject cancelled = new JSONObject();
                cancelled.put("cancelled", cancelId != null);
                pendingCall.complete(new DataResult(cancelled));
                return;
            }
            pendingCall.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".");
            return;
        }
        // Title is cut to 120 characters and body to 500; a missing body becomes empty.
        String title = StringsKt.take(args.requireString("title"), 120);
        String rawBody = args.optString("body");
        if (rawBody == null) {
            rawBody = "";
        }
        String body = StringsKt.take(rawBody, 500);
        String rawTag = args.optString("id");
        String tag = rawTag != null ? StringsKt.trim(rawTag).toString() : null;
        // A blank or whitespace-only id counts as no tag.
        if (tag != null && tag.length() <= 0) {
            tag = null;
        }
        long now = SystemClock.elapsedRealtime();
        // A call within 1500 ms of the last accepted one fails with BUSY and leaves lastPostedAt
        // unchanged; for example, with posts at 10000 and 11000 ms, the second is refused.
        if (now - this.lastPostedAt < 1500) {
            pendingCall.fail(ErrorCode.BUSY, "Notifications are being posted too quickly.");
            return;
        }
        this.lastPostedAt = now;
        int postedId;
        if (tag != null) {
            // The tag keeps its id across notifies, and a new id is allocated only the first time
            // a tag is seen.
            Integer existing = (Integer) this.idsByTag.get(tag);
            if (existing == null) {
                existing = allocateId();
                this.idsByTag.put(tag, existing);
            }
            postedId = existing.intValue();
        } else {
            postedId = allocateId();
        }
        NotificationHelper.showNotification(this.activity, title, body, postedId);
        // The event and the reply both carry the tag when one is given, and otherwise the numeric
        // id as a string.
        JSONObject event = new JSONObject().put("id", tag == null ? String.valueOf(postedId) : tag).put("action", "shown");
        Intrinsics.checkNotNullExpressionValue(event, "put(...)");
        this.eventSink.invoke(event);
        JSONObject shown = new JSONObject();
        shown.put("id", tag == null ? String.valueOf(postedId) : tag);
        // posted reflects whether notifications are enabled for the app, not whether this one was
        // shown.
        shown.put("posted", NotificationManagerCompat.from(this.activity).areNotificationsEnabled());
        pendingCall.complete(new DataResult(shown));
    }

    @Override
    public final List getSupportedMethods() {
        ExecutionMode executionMode;
        // Both calls run in MAIN mode under feature notifications and name POST_NOTIFICATIONS.
        return CollectionsKt.listOf(new FeatureQuery[]{new FeatureQuery("notifications.notify", executionMode = ExecutionMode.MAIN, "notifications", "android.permission.POST_NOTIFICATIONS", null, 0L, 224), new FeatureQuery("notifications.cancel", executionMode, "notifications", "android.permission.POST_NOTIFICATIONS", null, 0L, 240)});
    }
}
