package app.bridge;

import app.device.CaptureCache;
import app.device.LifecycleProvider;
import app.device.PermissionRegistry;
import app.shell.PermissionQueue;
import h0.Unit;
import i0.n_2;
import o0.Function0;
import p0.Intrinsics;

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
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((CancelableCallback) obj).invoke(Boolean.FALSE);
                return Unit.c;
            case 1:
                ((ShellWindowController) obj).restoreWindow();
                return Unit.c;
            case 2:
                // Deletes captured files older than one day.
                CaptureCache captureCache = (CaptureCache) obj;
                captureCache.getClass();
                File file = new File(captureCache.context.getCacheDir(), "captures");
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
                return Unit.c;
            case 3:
                return Boolean.valueOf(Intrinsics.a(((LifecycleProvider) obj).state, "active"));
            case 4:
                WebBridge webBridge2 = ((EngineHolder) obj).engine;
                Set capabilities = webBridge2 != null ? webBridge2.capabilities() : null;
                if (capabilities == null) {
                    return n_2.a;
                }
                return capabilities;
            case 5:
                PermissionQueue permissionQueue = (PermissionQueue) obj;
                Object groups = PermissionRegistry.GROUPS;
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) groups).entrySet()) {
                    List value = (List) entry.getValue();
                    if (value != null && value.isEmpty()) {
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
                return i0.d_2.H(linkedHashMap.keySet());
            case 6:
                ((ConfigModule) obj).callback = null;
                return Unit.c;
            case 7:
                ((ConfigModule) obj).callback = null;
                return Unit.c;
            case 8:
                ((ConfigModule) obj).callback = null;
                return Unit.c;
            case 9:
                ((LocationModule) obj).callback = null;
                return Unit.c;
            case 10:
                ((DispatchTask) obj).cancel();
                return Unit.c;
            case 11:
                ((NetworkChannel) obj).listenerSlot.listener = null;
                return Unit.c;
            case 12:
                ((NotificationChannel2) obj).listener = null;
                return Unit.c;
            case 13:
                ((ConfigModule) obj).callback = null;
                return Unit.c;
            default:
                ((Runnable) obj).run();
                return Unit.c;
        }
    }
}
