package app.shell;

import kotlin.jvm.functions.Function1;

/**
 * Represents a pending runtime permission request.
 * callback receives a map: {permission -> granted}
 */
public final class PendingPermissionRequest {
    /**
     * Receives one map of permission to granted, covering the entries in permissions.
     */
    public final Function1 callback;
    public final String[] permissions;

    public PendingPermissionRequest(String[] permissions, Function1 callback) {
        this.permissions = permissions;
        this.callback = callback;
    }
}
