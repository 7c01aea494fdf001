/*
 * Builds PackageManager.PackageInfoFlags for package queries: zero for basic info, or
 * GET_PERMISSIONS so the result also lists requested permissions.
 */
package app.shell;

import android.content.pm.PackageManager;

public abstract class PackageFlags {

    public static PackageManager.PackageInfoFlags defaultPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(0L);
    }

    public static PackageManager.PackageInfoFlags extendedPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

}
