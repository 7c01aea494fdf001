package app.shell;

import android.content.pm.PackageManager;

public abstract class PackageFlags {

    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        PackageManager.PackageInfoFlags flags = PackageManager.PackageInfoFlags.of(0L);
        return flags;
    }

    public static PackageManager.PackageInfoFlags extendedPackageInfoFlags() {
        PackageManager.PackageInfoFlags flags = PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
        return flags;
    }

}
