/*
 * Handles runtime permission requests one at a time, so only one system prompt is open at once.
 * request appends to a FIFO deque and calls processQueue. processQueue does nothing while
 * pendingRequest is set; otherwise it takes the head request and either answers at once when every
 * permission is granted or launches the registered launcher. ResultDispatcher kind 0 receives the
 * grant map, clears pendingRequest, invokes the callback and calls processQueue again, which
 * drains the queue. The launcher is registered in the constructor, so the queue must be created
 * before the activity starts.
 */
package app.shell;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import ai.selterex.shell.MainActivity;

import android.content.pm.PackageManager;

import kotlin.collections.ArrayDeque;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.LinkedHashMap;

import app.shell.web.WebShellUtils;

/**
 * Manages a queue of runtime permission requests.
 * Processes one {@link PendingPermissionRequest} at a time, prompting the user
 * and delivering results via callback.
 */
public final class PermissionQueue {

    public final MainActivity activity;
    public final ArrayDeque requestQueue;
    /**
     * Non-null exactly while a system prompt is showing. It blocks processQueue and tells the
     * result handler which callback to answer.
     */
    public PendingPermissionRequest pendingRequest;
    public final ActivityResultLauncher permissionLauncher;

    public PermissionQueue(MainActivity activity) {
        this.activity = activity;
        this.requestQueue = new ArrayDeque();
        ResultDispatcher callback = new ResultDispatcher(0, this);
        this.permissionLauncher = activity.registerForActivityResult(callback, new ActivityResultContracts(0));
    }

    public final void processQueue() {
        PendingPermissionRequest item;
        // A prompt is already open, so the new request waits in the deque until the result handler
        // calls processQueue.
        if (this.pendingRequest != null) {
            return;
        }
        ArrayDeque queue = this.requestQueue;
        if (queue.isEmpty()) {
            item = null;
        } else {
            item = (PendingPermissionRequest) queue.removeFirst();
        }
        if (item == null) {
            return;
        }
        Function1 callback = item.callback;
        String[] needed = item.permissions;
        // A single missing permission is enough to prompt for the whole array. The callback map
        // therefore covers every requested permission, not only the missing ones.
        for (String permission : needed) {
            if (!isGranted(permission)) {
                this.pendingRequest = item;
                try {
                    // If launch throws IllegalStateException, the request is answered with the
                    // current grant state of each permission and the queue moves on.
                    this.permissionLauncher.launch(needed);
                } catch (IllegalStateException ignored) {
                    this.pendingRequest = null;
                    int capacity = MapsKt.mapCapacity(needed.length);
                    // mapCapacity sizes the map for the entry count, with a floor of 16. For
                    // example, a request for 3 permissions still gets capacity 16.
                    if (capacity < 16) capacity = 16;
                    LinkedHashMap results = new LinkedHashMap(capacity);
                    for (String p : needed) {
                        results.put(p, Boolean.valueOf(isGranted(p)));
                    }
                    callback.invoke(results);
                    processQueue();
                }
                return;
            }
        }
        // Reached only when every permission is already granted, including an empty array. The
        // callback then runs synchronously with all values true and no prompt is shown.
        int capacity = MapsKt.mapCapacity(needed.length);
        if (capacity < 16) capacity = 16;
        LinkedHashMap <String, Boolean>allGranted = new LinkedHashMap(capacity);
        for (String p : needed) {
            allGranted.put(p, Boolean.TRUE);
        }
        callback.invoke(allGranted);
        processQueue();
    }

    public final boolean isGranted(String permission) {
        return WebShellUtils.checkPermission(this.activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void request(String[] permissions, Function1 callback) {
        // The callback may run before request returns, when no prompt is pending and every
        // permission is already granted.
        this.requestQueue.addLast(new PendingPermissionRequest(permissions, callback));
        processQueue();
    }

}
