/*
 * Builds small JSON snapshots of device state: build identity, display metrics, storage,
 * orientation, locale and time zone, color scheme, battery and network. Each instance method reads
 * the activity's resources or a system service when called and returns a new JSONObject, so
 * nothing is cached between calls. Some values are coarsened before they are reported: storage to
 * 64 MiB blocks, battery to 5% steps and scale to two decimals. The insets and keyboard fields
 * start as all-zero and hidden snapshots set by the constructor.
 */
package app.bridge3;

import ai.selterex.shell.MainActivity;

import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.StatFs;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfoProvider {

    /**
     * Supplies resources, configuration, the files directory and system services to every method
     * except the static getInfo.
     */
    public final MainActivity activity;

    /**
     * Starts with all four sides at 0; volatile so an object assigned on one thread is seen by
     * readers on another.
     */
    public volatile JSONObject insets;
    /**
     * Starts as not visible with heightDp 0; volatile for the same reason as insets.
     */
    public volatile JSONObject keyboard;

    /**
     * Static because it needs only Build constants; a null Build string is reported as an empty
     * string, so each key is present.
     */
    public static JSONObject getInfo() {
        try {
            JSONObject result = new JSONObject().put("platform", "android").put("osVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "").put("sdkInt", Build.VERSION.SDK_INT).put("model", Build.MODEL != null ? Build.MODEL : "").put("manufacturer", Build.MANUFACTURER != null ? Build.MANUFACTURER : "").put("brand", Build.BRAND != null ? Build.BRAND : "");
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            // A JSONException from put reaches the caller unchanged even though no method declares
            // it; every method here uses this pattern.
            throw sneakyThrow(e);
        }
    }

    /**
     * Width and height come from Configuration in dp, while scale and densityDpi come from
     * DisplayMetrics. Only ORIENTATION_LANDSCAPE reads as landscape, and only UI_MODE_NIGHT_YES
     * reads as dark. For density 2.625, 262.5 rounds to 263, giving scale 2.63.
     */
    public final JSONObject metrics() {
        try {
            DisplayMetrics displayMetrics = this.activity.getResources().getDisplayMetrics();
            Intrinsics.checkNotNullExpressionValue(displayMetrics, "getDisplayMetrics(...)");
            Configuration configuration = this.activity.getResources().getConfiguration();
            // Scale is rounded to two decimal places.
            JSONObject result = new JSONObject().put("widthDp", configuration.screenWidthDp).put("heightDp", configuration.screenHeightDp).put("scale", Math.round(((double) displayMetrics.density) * 100.0d) / 100.0d).put("densityDpi", displayMetrics.densityDpi).put("orientation", this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait").put("colorScheme", (this.activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light");
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Measures the filesystem that holds the app's private files directory. Any RuntimeException
     * from StatFs or its getters reports zero for both values instead of failing.
     */
    public final JSONObject getStorageSpace() {
        try {
            try {
                StatFs statFs = new StatFs(this.activity.getFilesDir().getAbsolutePath());
                long blockSize = statFs.getBlockSizeLong();
                long freeBytes = statFs.getAvailableBlocksLong() * blockSize;
                // For example, 1,000,000,000 free bytes divided by 67,108,864 gives 14 whole
                // blocks, so 939,524,096 is reported; a nonpositive size is reported as 0.
                long totalBytes = statFs.getBlockCountLong() * blockSize;
                // Sizes are rounded down to whole 64 MiB blocks.
                JSONObject result = new JSONObject().put("freeBytes", (freeBytes <= 0 ? 0L : (freeBytes / 67108864L) * 67108864L)).put("totalBytes", (totalBytes <= 0 ? 0L : (totalBytes / 67108864L) * 67108864L));
                Intrinsics.checkNotNull(result);
                return result;
            } catch (RuntimeException e) {
                JSONObject result = new JSONObject().put("freeBytes", 0L).put("totalBytes", 0L);
                Intrinsics.checkNotNull(result);
                return result;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final JSONObject orientation() {
        try {
            // Uses the same landscape-or-portrait test as metrics, returned on its own.
            JSONObject result = new JSONObject().put("orientation", this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final JSONObject locale() {
        try {
            Configuration configuration = this.activity.getResources().getConfiguration();
            JSONArray tags = new JSONArray();
            // Tags come out in the configured preference order; languageTag is the first one, or
            // an empty string when the list is empty.
            LocaleList locales = configuration.getLocales();
            int size = locales.size();
            for (int i = 0; i < size; i++) {
                tags.put(locales.get(i).toLanguageTag());
            }
            String preferred = locales.size() > 0 ? locales.get(0).toLanguageTag() : "";
            // The offset is taken at the current instant, so it includes daylight saving;
            // 19,800,000 ms becomes 330 minutes, and integer division truncates toward zero.
            TimeZone zone = TimeZone.getDefault();
            JSONObject result = new JSONObject()
                    .put("languageTag", preferred)
                    .put("languageTags", tags)
                    .put("timeZone", zone.getID())
                    .put("utcOffsetMinutes", zone.getOffset(System.currentTimeMillis()) / 60000)
                    .put("hour24", DateFormat.is24HourFormat(this.activity));
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final JSONObject colorScheme() {
        try {
            // Uses the same night-mode test as metrics, so both UI_MODE_NIGHT_NO and
            // UI_MODE_NIGHT_UNDEFINED read as light.
            JSONObject result = new JSONObject().put("colorScheme", (this.activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "dark" : "light");
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses -1 as the capacity when the battery service is missing and reports charging as false
     * when the service is missing or isCharging throws.
     */
    public final JSONObject getBatteryStatus() {
        try {
            BatteryManager batteryManager;
            boolean charging;
            Object service = this.activity.getSystemService("batterymanager");
            if (service instanceof BatteryManager) {
                batteryManager = (BatteryManager) service;
            } else {
                batteryManager = null;
            }
            // A capacity outside 0..100 gives level 0.0. For 87: 0.87 / 0.05 = 17.4 rounds to 17,
            // and 17 × 0.05 × 100 is about 85, which rounds to 85 and then divides to 0.85.
            int capacity = batteryManager != null ? batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : -1;
            // Level is clamped to 0..1, quantised to 5% steps and rounded to two decimals.
            double level = (capacity >= 0 && capacity < 101) ? Math.round(Math.round(Math.min(Math.max(capacity / 100.0d, 0.0d), 1.0d) / 0.05d) * 0.05d * 100.0d) / 100.0d : 0.0d;
            if (batteryManager != null) {
                // This call has its own try block, so a RuntimeException here still leaves the
                // level reported.
                try {
                    charging = batteryManager.isCharging();
                } catch (RuntimeException e) {
                    charging = false;
                }
            } else {
                charging = false;
            }
            JSONObject result = new JSONObject().put("level", level).put("charging", charging);
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Looks only at the active network.
     */
    public final JSONObject getNetworkStatus() {
        try {
            ConnectivityManager connectivityManager;
            Network activeNetwork;
            NetworkCapabilities networkCapabilities;
            String kind;
            boolean online;
            boolean metered;
            Object service = this.activity.getSystemService("connectivity");
            if (service instanceof ConnectivityManager) {
                connectivityManager = (ConnectivityManager) service;
            } else {
                connectivityManager = null;
            }
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetwork();
            } else {
                activeNetwork = null;
            }
            if (activeNetwork != null) {
                networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
            } else {
                networkCapabilities = null;
            }
            // With no connectivity service, no active network or no capabilities, the result is
            // offline, kind none and unmetered.
            if (networkCapabilities == null) {
                JSONObject result = new JSONObject().put("online", false).put("kind", "none").put("metered", false);
                Intrinsics.checkNotNullExpressionValue(result, "put(...)");
                return result;
            }
            // Transports are tested in this order, so a network that reports both Wi-Fi and
            // cellular is reported as wifi.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                kind = "wifi";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                kind = "cellular";
            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                kind = "ethernet";
            } else {
                kind = "other";
            }
            // Online needs both internet capability and validation, so a connected network that
            // has not passed validation reports false.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                online = true;
            } else {
                online = false;
            }
            // Counts as metered unless the network declares NOT_METERED.
            if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                metered = true;
            } else {
                metered = false;
            }
            JSONObject result = new JSONObject().put("online", online).put("kind", kind).put("metered", metered);
            Intrinsics.checkNotNullExpressionValue(result, "put(...)");
            return result;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Sets insets and keyboard to their zero, hidden defaults so both fields are non-null once the
     * object is built.
     */
    public DeviceInfoProvider(MainActivity activity) {
        this.activity = activity;
        try {
            JSONObject noInsets = new JSONObject().put("top", 0).put("right", 0).put("bottom", 0).put("left", 0);
            Intrinsics.checkNotNullExpressionValue(noInsets, "put(...)");
            this.insets = noInsets;
            JSONObject hiddenKeyboard = new JSONObject().put("visible", false).put("heightDp", 0);
            Intrinsics.checkNotNullExpressionValue(hiddenKeyboard, "put(...)");
            this.keyboard = hiddenKeyboard;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
