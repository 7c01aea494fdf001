/*
 * Records which permissions the package requests and maps feature group names to the permissions
 * and hardware features behind them. The static tables are built once: camera, microphone,
 * location and notifications each map to a list of permission strings, and camera and microphone
 * also map to a hardware feature name. Each instance reads the requested-permission list from the
 * package manager at construction, creates an empty asked set and opens a private
 * shared-preferences file.
 */
package app.bridge3;

import app.shell.PackageFlags;
import app.shell.web.WebShellUtils;

import ai.selterex.shell.MainActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionRegistry {

    /**
     * Declared as Object but holds a read-only Map from group name to a List of permission
     * strings; location maps to two permissions and each other group to one.
     */
    public static final Object permissionGroups;
    /**
     * Map from group name to a feature string; only camera and microphone have entries, so other
     * group names map to null.
     */
    public static final Object hardwareFeatures;

    /**
     * Permissions requested by this package; empty when the package lookup fails or lists none,
     * and not changed after construction.
     */
    public final Set declaredPermissions;
    /**
     * Starts empty with each new registry.
     */
    public final HashSet asked;
    public final SharedPreferences prefs;

    /**
     * Matches exact strings only, so a group name such as camera returns false; the full
     * permission string is needed.
     */
    public final boolean isDeclared(String permission) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        return this.declaredPermissions.contains(permission);
    }

    static {
        Pair[] groups = new Pair[4];
        List cameraPermissions = WebShellUtils.singletonListOf("android.permission.CAMERA");
        groups[0] = new Pair("camera", cameraPermissions);
        List microphonePermissions = WebShellUtils.singletonListOf("android.permission.RECORD_AUDIO");
        groups[1] = new Pair("microphone", microphonePermissions);
        List locationPermissions = CollectionsKt.listOf(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        groups[2] = new Pair("location", locationPermissions);
        List notificationPermissions = WebShellUtils.singletonListOf("android.permission.POST_NOTIFICATIONS");
        groups[3] = new Pair("notifications", notificationPermissions);
        permissionGroups = MapsKt.mapOf(groups);
        hardwareFeatures = MapsKt.mapOf(new Pair("camera", "android.hardware.camera.any"), new Pair("microphone", "android.hardware.microphone"));
    }

    public PermissionRegistry(MainActivity mainActivity) {
        Set declared = SetsKt.emptySet();
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            PackageInfo packageInfo;
            // API 33 and later take their flags from PackageFlags.extendedPackageInfoFlags();
            // older releases pass GET_PERMISSIONS, which makes the package manager fill in
            // requestedPermissions.
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), PackageFlags.extendedPackageInfoFlags());
            } else {
                packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), PackageManager.GET_PERMISSIONS);
            }
            Intrinsics.checkNotNull(packageInfo);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            // requestedPermissions is null when the package requests none, and declared then stays
            // the empty set.
            if (requestedPermissions != null) {
                declared = ArraysKt.toSet(requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown package: no permissions are declared.
        }
        this.declaredPermissions = declared;
        this.asked = new HashSet();
        // MODE_PRIVATE limits the file to this app's own user id.
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("selterex_app2web_permissions", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }
}
