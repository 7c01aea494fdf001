/*
 * One Function1 with four behaviours chosen by kind. Kinds 0 and 1 move a reply line or a location
 * fix to the main thread as ShellTasks through a Dispatcher. Kind 2 and the default fill a result
 * JSONObject, one by releasing a file handle, the other by embedding file bytes as a data URL.
 */
package app.bridge;

import android.location.Location;
import android.util.Base64;
import app.bridge2.FilePickerBridge;
import app.bridge3.FileEntry;
import app.bridge3.FileRegistry;
import app.shell.ShellCallback;
import app.shell.ShellTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ResultHandler implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ResultHandler(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke(Object p1) {
        try {
            switch (this.kind) {
                case 0: {
                    Dispatcher executors = (Dispatcher) this.first;
                    ShellCallback callback = (ShellCallback) this.second;
                    String line = (String) p1;
                    Intrinsics.checkNotNullParameter(line, "line");
                    executors.postToMain(new ShellTask(callback, line, 3));
                    break;
                }
                case 1: {
                    LocationModule module = (LocationModule) this.first;
                    ShellCallback callback = (ShellCallback) this.second;
                    Location fix = (Location) p1;
                    Intrinsics.checkNotNullParameter(fix, "fix");
                    ((Dispatcher) module.listener).postToMain(new ShellTask(callback, fix, 5));
                    break;
                }
                case 2: {
                    FilePickerBridge picker = (FilePickerBridge) this.first;
                    String handleId = (String) this.second;
                    JSONObject result = (JSONObject) p1;
                    Intrinsics.checkNotNullParameter(result, "$this$ok");
                    FileRegistry registry = picker.fileHandles;
                    boolean released;
                    // Removal runs under the registry's monitor, so it excludes other code locked
                    // on the same registry.
                    synchronized (registry) {
                        Intrinsics.checkNotNullParameter(handleId, "handle");
                        released = registry.files.remove(handleId) != null;
                    }
                    // True only if the handle was still registered; a second release of the same
                    // id reports false.
                    result.put("released", released);
                    break;
                }
                default: {
                    FileEntry entry = (FileEntry) this.first;
                    byte[] bytes = (byte[]) this.second;
                    JSONObject result = (JSONObject) p1;
                    Intrinsics.checkNotNullParameter(result, "$this$ok");
                    // NO_WRAP keeps the Base64 on one line, as a data URL needs. Example: mimeType
                    // "image/png" and 3 bytes give "data:image/png;base64," followed by 4
                    // characters, with length 3.
                    result.put("dataUrl", "data:" + entry.mimeType + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
                    result.put("mimeType", entry.mimeType);
                    result.put("length", bytes.length);
                    break;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows checked exceptions such as JSONException from put without declaring them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
