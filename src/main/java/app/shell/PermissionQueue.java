package app.shell;

import app.shell.a_2;
import ai.selterex.shell.MainActivity;

import android.content.pm.PackageManager;

import kotlin.collections.ArrayDeque;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;

import app.shell.web.WebShellUtils;

/**
 * Manages a queue of runtime permission requests.
 * Processes one {@link PermissionRequest2} at a time, prompting the user
 * and delivering results via callback.
 */
public final class PermissionQueue {

    public final MainActivity activity;
    public final ArrayDeque requestQueue;
    public PermissionRequest2 pendingRequest;
    public final a_2 permissionLauncher;

    public PermissionQueue(MainActivity activity) {
        this.activity = activity;
        this.requestQueue = new ArrayDeque();
        ResultDispatcher lambda = new ResultDispatcher(0, this);
        this.permissionLauncher = activity.d(lambda, new h.a_2(0));
    }

    public final void processQueue() {
        PermissionRequest2 item;
        if (this.pendingRequest != null) {
            return;
        }
        ArrayDeque deque = this.requestQueue;
        if (deque.isEmpty()) {
            item = null;
        } else {
            item = (PermissionRequest2) deque.removeFirst();
        }
        if (item == null) {
            return;
        }
        Function1 lambda = item.callback;
        String[] needed = item.permissions;
        for (String permission : needed) {
            if (!isGranted(permission)) {
                this.pendingRequest = item;
                try {
                    this.permissionLauncher.launch(needed);
                } catch (IllegalStateException ignored) {
                    this.pendingRequest = null;
                    int asize = MapsKt.mapCapacity(needed.length);
                    if (asize < 16) asize = 16;
                    LinkedHashMap bulk = new LinkedHashMap(asize);
                    for (String p : needed) {
                        bulk.put(p, Boolean.valueOf(isGranted(p)));
                    }
                    lambda.invoke(bulk);
                    processQueue();
                }
                return;
            }
        }
        int asize2 = MapsKt.mapCapacity(needed.length);
        if (asize2 < 16) asize2 = 16;
        LinkedHashMap <String, Boolean>bulk2 = new LinkedHashMap(asize2);
        for (String p : needed) {
            bulk2.put(p, Boolean.TRUE);
        }
        lambda.invoke(bulk2);
        processQueue();
    }

    public final boolean isGranted(String permission) {
        return WebShellUtils.checkPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void request(String[] permissions, Function1 lambda) {
        this.requestQueue.addLast(new PermissionRequest2(permissions, lambda));
        processQueue();
    }

}
