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

    public DeferredTask(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                ((CancelableCallback) obj).invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            case 1:
                ((ShellWindowController) obj).restoreWindow();
                return Unit.INSTANCE;
            case 2:
                // Deletes captured files older than one day.
                LaunchSupport captureCache = (LaunchSupport) obj;
                captureCache.getClass();
                File file = new File(captureCache.activity.getCacheDir(), "captures");
                if (file.isDirectory()) {
                    long currentTimeMillis = System.currentTimeMillis() - 86400000;
                    File[] listFiles = null;
                    try {
                        listFiles = file.listFiles();
                    } catch (SecurityException unused) {
                    }
                    if (listFiles != null) {
                        int length = listFiles.length;
                        for (int i2 = 0; i2 < length; i2++) {
                            File file2 = listFiles[i2];
                            try {
                                if (file2.isFile() && file2.lastModified() < currentTimeMillis) {
                                    file2.delete();
                                }
                            } catch (SecurityException unused2) {
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            case 3:
                return Boolean.valueOf(Intrinsics.areEqual(((LifecycleProvider) obj).state, "active"));
            case 4:
                WebBridge webBridge2 = ((EngineHolder) obj).engine;
                Set capabilities = webBridge2 != null ? webBridge2.capabilities() : null;
                if (capabilities == null) {
                    return SetsKt.emptySet();
                }
                return capabilities;
            case 5:
                PermissionQueue permissionQueue = (PermissionQueue) obj;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) PermissionRegistry.permissionGroups).entrySet()) {
                    List value = (List) entry.getValue();
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    Iterator it = value.iterator();
                    while (it.hasNext()) {
                        if (permissionQueue.isGranted((String) it.next())) {
                            linkedHashMap.put(entry.getKey(), entry.getValue());
                            break;
                        }
                    }
                }
                return CollectionsKt.toList(linkedHashMap.keySet());
            case 6:
                ((ConfigModule) obj).callback = null;
                return Unit.INSTANCE;
            case 7:
                ((ConfigModule) obj).callback = null;
                return Unit.INSTANCE;
            case 8:
                ((ConfigModule) obj).callback = null;
                return Unit.INSTANCE;
            case 9:
                ((LocationModule) obj).listener = null;
                return Unit.INSTANCE;
            case 10:
                ((DispatchTask) obj).invoke();
                return Unit.INSTANCE;
            case 11:
                ((NetworkChannel) obj).listenerSlot.listener = null;
                return Unit.INSTANCE;
            case 12:
                ((NotificationsChannel) obj).listener = null;
                return Unit.INSTANCE;
            case 13:
                ((ConfigModule) obj).callback = null;
                return Unit.INSTANCE;
            default:
                ((Runnable) obj).run();
                return Unit.INSTANCE;
        }
    }
}
