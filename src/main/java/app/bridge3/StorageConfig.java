/*
 * Holds the activity, the name of the public downloads directory and whether scoped storage
 * applies.
 */
package app.bridge3;

import ai.selterex.shell.MainActivity;

import android.os.Build;
import android.os.Environment;
import kotlin.jvm.internal.Intrinsics;

public final class StorageConfig {

    public static final String downloadsDirectory;

    public final MainActivity activity;
    public final boolean scopedStorage;

    static {
        String directory = Environment.DIRECTORY_DOWNLOADS;
        Intrinsics.checkNotNullExpressionValue(directory, "DIRECTORY_DOWNLOADS");
        downloadsDirectory = directory;
    }

    public StorageConfig(MainActivity mainActivity) {
        this.activity = mainActivity;
        // Scoped storage is decided once per instance, as true on API level 29 or higher.
        this.scopedStorage = Build.VERSION.SDK_INT >= 29;
    }
}
