/*
 * Decides whether to show a permission rationale by combining the PermissionQueue's grant check,
 * the PermissionRegistry's record of past requests and the activity's own answer. It also
 * snapshots the enabled namespaces, the debuggable flag and the SDK level at construction.
 */
package app.bridge;

import ai.selterex.shell.MainActivity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import app.bridge3.PermissionRegistry;
import app.shell.BridgeConfig;
import app.shell.PermissionQueue;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionGate {
    public final PermissionRegistry permissionStore;
    public final Set requested;
    public final MainActivity activity;
    public final CancelFlag channelState;
    public final boolean debuggable;
    public final int sdkVersion;
    public final PermissionQueue permissionQueue;

    public PermissionGate(BridgeConfig config, MainActivity activity, CancelFlag channelState, PermissionRegistry permissionStore, PermissionQueue permissionQueue) {
        this.activity = activity;
        this.channelState = channelState;
        this.permissionStore = permissionStore;
        this.permissionQueue = permissionQueue;
        this.requested = CollectionsKt.toSet((LinkedHashSet) config.enabledNamespaces);
        this.debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        this.sdkVersion = Build.VERSION.SDK_INT;
    }

    public final boolean shouldShowRationale(String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        if (this.permissionQueue.isGranted(permission)) {
            return false;
        }
        // If the permission was never asked here and is not recorded in prefs, it counts as a
        // first request and the answer is true. Android's activity method returns false both
        // before a first request and after a permanent denial; the stored record tells these
        // apart.
        if (!this.permissionStore.asked.contains(permission) && !this.permissionStore.prefs.getBoolean(permission, false)) {
            return true;
        }
        return this.activity.shouldShowRequestPermissionRationale(permission);
    }
}
