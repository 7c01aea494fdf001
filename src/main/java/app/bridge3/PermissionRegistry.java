package app.bridge3;

import app.shell.PackageFlags;
import app.shell.web.WebShellUtils;

import ai.selterex.shell.MainActivity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PermissionRegistry {

    public static final Object permissionGroups;
    public static final Object hardwareFeatures;

    public final Set declaredPermissions;
    public final HashSet askedPermissions;
    public final SharedPreferences prefs;

    public final boolean isDeclared(String permission) {
        p0.c_2.e(permission, "permission");
        return this.declaredPermissions.contains(permission);
    }

    static {
        h0.b_2[] groups = new h0.b_2[4];
        List cameraPermissions = WebShellUtils.singletonList2("android.permission.CAMERA");
        groups[0] = new h0.b_2("camera", cameraPermissions);
        List microphonePermissions = WebShellUtils.singletonList2("android.permission.RECORD_AUDIO");
        groups[1] = new h0.b_2("microphone", microphonePermissions);
        List locationPermissions = i0.e_2.C(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        groups[2] = new h0.b_2("location", locationPermissions);
        List notificationPermissions = WebShellUtils.singletonList2("android.permission.POST_NOTIFICATIONS");
        groups[3] = new h0.b_2("notifications", notificationPermissions);
        permissionGroups = i0.o_2.E(groups);
        hardwareFeatures = i0.o_2.E(new h0.b_2("camera", "android.hardware.camera.any"), new h0.b_2("microphone", "android.hardware.microphone"));
    }

    public PermissionRegistry(MainActivity mainActivity) {
        Set declared = i0.n_2.a;
        PackageManager packageManager = mainActivity.getPackageManager();
        try {
            PackageInfo packageInfo;
            if (Build.VERSION.SDK_INT >= 33) {
                packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), PackageFlags.extendedPackageInfoFlags());
            } else {
                packageInfo = packageManager.getPackageInfo(mainActivity.getPackageName(), 4096);
            }
            p0.c_2.b(packageInfo);
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                declared = i0.c_2.G(requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown package: no permissions are declared.
        }
        this.declaredPermissions = declared;
        this.askedPermissions = new HashSet();
        SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("selterex_app2web_permissions", 0);
        p0.c_2.d(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }
}
