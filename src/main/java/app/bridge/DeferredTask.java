/*
 * A zero-argument task whose action is picked by kind. The actions are: answering a back request
 * with false, restoring the window, pruning old capture files, reporting lifecycle state, listing
 * capabilities or granted permission groups, clearing a listener or callback field, or running a
 * Runnable. The target is cast to the type each kind expects, so a kind paired with the wrong
 * target throws ClassCastException. Kinds 3, 4 and 5 return a Boolean, a Set and a List; every
 * other kind returns Unit.
 */
package app.bridge;

import app.bridge3.LifecycleProvider;
import app.bridge3.PermissionRegistry;
import app.device.LaunchSupport;
import app.shell.PermissionQueue;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeferredTask implements Function0 {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object target = this.target;
        switch (this.kind) {
            // Used as the back-request timeout. It answers false through the one-shot callback,
            // which ignores this if the page already replied.
            case 0:
                ((CancelableCallback) target).invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                ((ShellWindowController) target).restoreWindow();
                return Unit.INSTANCE;
            case 2:
                // Deletes captured files older than one day.
                LaunchSupport captureCache = (LaunchSupport) target;
                captureCache.getClass();
                File capturesDir = new File(captureCache.activity.getCacheDir(), "captures");
                if (capturesDir.isDirectory()) {
                    // 86400000 ms is 24 hours. A file last modified 25 hours ago is deleted, and
                    // one modified 23 hours ago is kept.
                    long cutoff = System.currentTimeMillis() - 86400000;
                    File[] files = null;
                    // A SecurityException while listing leaves files null, so nothing is deleted.
                    try {
                        files = capturesDir.listFiles();
                    } catch (SecurityException ignored) {
                    }
                    if (files != null) {
                        int length = files.length;
                        for (int i = 0; i < length; i++) {
                            File captured = files[i];
                            // Each file has its own try, so a SecurityException skips only that
                            // file; a failed delete is ignored.
                            try {
                                if (captured.isFile() && captured.lastModified() < cutoff) {
                                    captured.delete();
                                }
                            } catch (SecurityException ignored) {
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                // True only when the provider's state is exactly the string active.
                return Boolean.valueOf(Intrinsics.areEqual(((LifecycleProvider) target).state, "active"));
            case 4:
                WebBridge engine = ((EngineHolder) target).engine;
                // With no engine, or null capabilities, an empty set is returned instead of null.
                Set capabilities = engine != null ? engine.capabilities() : null;
                if (capabilities == null) {
                    return SetsKt.emptySet();
                }
                return capabilities;
            case 5:
                PermissionQueue permissionQueue = (PermissionQueue) target;
                // Collects the keys of groups in which at least one listed permission is granted,
                // in the iteration order of permissionGroups. Groups with a null or empty list are
                // skipped.
                LinkedHashMap granted = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) PermissionRegistry.permissionGroups).entrySet()) {
                    List permissions = (List) entry.getValue();
                    if (permissions == null || permissions.isEmpty()) {
                        continue;
                    }
                    Iterator it = permissions.iterator();
                    while (it.hasNext()) {
                        if (permissionQueue.isGranted((String) it.next())) {
                            granted.put(entry.getKey(), entry.getValue());
                            // One granted permission is enough to include the group, so checking
                            // stops there.
                            break;
                        }
                    }
                }
                return CollectionsKt.toList(granted.keySet());
            // Kinds 6, 7, 8 and 13 all clear the callback field of the target ConfigModule; kinds
            // 9, 11 and 12 clear a listener field on their targets in the same way.
            case 6:
                ((ConfigModule) target).callback = null;
                return Unit.INSTANCE;
            case 7:
                ((ConfigModule) target).callback = null;
                return Unit.INSTANCE;
            case 8:
                ((ConfigModule) target).callback = null;
                return Unit.INSTANCE;
            case 9:
                ((LocationModule) target).listener = null;
                return Unit.INSTANCE;
            case 10:
                ((DispatchTask) target).invoke();
                return Unit.INSTANCE;
            case 11:
                ((NetworkChannel) target).monitor.listener = null;
                return Unit.INSTANCE;
            case 12:
                ((NotificationsChannel) target).listener = null;
                return Unit.INSTANCE;
            case 13:
                ((ConfigModule) target).callback = null;
                return Unit.INSTANCE;
            // Any other kind, including negative ones, runs the target as a Runnable.
            default:
                ((Runnable) target).run();
                return Unit.INSTANCE;
        }
    }
}
