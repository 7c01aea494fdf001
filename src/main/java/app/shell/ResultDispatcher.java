/*
 * Serves three roles, chosen by kind and by the type of target. As an activity-result callback,
 * kind 0 passes a permission grant map to PermissionQueue, and any other kind passes a
 * picked-content result to a ResultLauncher. As a two-argument function, it finds the next
 * delimiter character in a text. For content results it collects URIs from ClipData when several
 * items come back, from the intent data when one does, or from a capture's Uri when neither is
 * present. It then calls the stored callback with the list and an is-empty flag.
 */
package app.shell;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import app.device.LaunchSupport;
import app.shell.web.WebShellUtils;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ResultDispatcher implements ActivityResultCallback, Function2 {
    /**
     * Selects the role. In onActivityResult, 0 means target is a PermissionQueue and any other
     * value means a ResultLauncher. invoke always reads target as a char array.
     */
    public final int kind;
    public final Object target;

    public ResultDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onActivityResult(Object output) {
        Object value = this.target;
        switch (this.kind) {
            case 0:
                PermissionQueue queue = (PermissionQueue) value;
                Map grants = (Map) output;
                PendingPermissionRequest request = queue.pendingRequest;
                // Cleared before the callback runs, so a request queued from inside the callback
                // can launch at once in processQueue.
                queue.pendingRequest = null;
                if (request != null) {
                    request.callback.invoke(grants);
                }
                // Runs even when no request was pending, so queued requests do not stay waiting.
                queue.processQueue();
                return;
            default:
                ResultLauncher launcher = (ResultLauncher) value;
                ActivityResult result = (ActivityResult) output;
                // The launcher's request field holds the pending pick. Its owner is a Function2
                // callback that takes the URI list and a Boolean, and its own request field is an
                // optional capture whose owner is a Uri.
                ResultLauncher pending = (ResultLauncher) launcher.request;
                // Cleared first, so a second delivery of a result finds nothing pending and calls
                // nothing.
                launcher.request = null;
                if (pending != null) {
                    Function2 callback = (Function2) pending.owner;
                    ResultLauncher capture = (ResultLauncher) pending.request;
                    List uris = EmptyList.INSTANCE;
                    if (result.resultCode == Activity.RESULT_OK) {
                        Intent intent = result.data;
                        ClipData clipData = intent != null ? intent.getClipData() : null;
                        Uri data = intent != null ? intent.getData() : null;
                        // Multiple selections arrive in ClipData, and items without a URI are
                        // skipped. For example, three items with one null URI give a list of two.
                        if (clipData != null && clipData.getItemCount() > 0) {
                            int itemCount = clipData.getItemCount();
                            // Visits indices 0 to itemCount - 1. For example, 3 items visit 0, 1
                            // and 2.
                            IntProgression indices = itemCount <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(0, itemCount - 1);
                            ArrayList list = new ArrayList();
                            Iterator indexIterator = indices.iterator();
                            while (indexIterator.hasNext()) {
                                ClipData.Item item = clipData.getItemAt(((IntProgressionIterator) indexIterator).nextInt());
                                Uri uri = item != null ? item.getUri() : null;
                                if (uri != null) {
                                    list.add(uri);
                                }
                            }
                            uris = list;
                        } else if (data != null) {
                            uris = WebShellUtils.singletonListOf(data);
                        } else if (capture != null) {
                            uris = WebShellUtils.singletonListOf((Uri) capture.owner);
                        }
                        // The second argument is true when the list is empty. An OK result with no
                        // data and no capture therefore reports an empty list and true.
                        callback.invoke(uris, uris.isEmpty());
                    } else {
                        // Any result other than RESULT_OK passes the capture to
                        // LaunchSupport.discard and reports an empty list with true.
                        LaunchSupport.discard(capture);
                        callback.invoke(uris, Boolean.TRUE);
                    }
                }
                return;
        }
    }

    @Override
    public Object invoke(Object receiver, Object start) {
        char[] delimiters = (char[]) this.target;
        CharSequence text = (CharSequence) receiver;
        int startIndex = ((Integer) start).intValue();
        int index = StringsKt.indexOfAny(text, delimiters, startIndex, false);
        if (index < 0) {
            return null;
        }
        return new Pair(Integer.valueOf(index), 1);
    }
}
