/*
 * Answers bridge calls about Android runtime permissions for four named capabilities: checking,
 * asking the OS, and opening the app's settings page. handle dispatches on the method string, and
 * both check and request go through checkPermission. checkPermission maps a name to Android
 * permission strings with permissionsFor, then sorts it into unavailable, granted, denied or
 * blocked. request asks the OS through broker only when that state is denied and askable and at
 * least one declared permission has not been asked before. Before asking, it records each
 * permission in the registry's asked set and its prefs, and hands a SnapshotCallback the pending
 * output, this handler, the name and the precision flag.
 */
package app.bridge2;

import app.bridge.BridgeException;
import app.bridge.DataResult;
import app.bridge.ErrorCode;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.JsonArgs;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.PermissionGate;
import app.bridge3.PermissionRegistry;
import app.shell.PermissionQueue;
import app.shell.ResultLauncher;
import app.shell.web.WebShellUtils;

import ai.selterex.shell.MainActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** The `permissions.*` methods: check, OS-driven request, and open-settings. */
public final class PermissionsHandler implements MessageHandler {

    /**
     * Receives the OS permission requests made by permissions.request, each with the callback that
     * finishes the call.
     */
    @NotNull
    public final PermissionQueue broker;

    /**
     * Context used to build and start the app-details settings intent.
     */
    public final MainActivity activity;
    /**
     * Answers whether the package declares a permission, and holds the asked set and the prefs
     * that store it.
     */
    public final PermissionRegistry store;
    /**
     * Supplies the set of requested features, the activity used for hardware checks, grant checks
     * and rationale checks.
     */
    public final PermissionGate config;
    /**
     * Read only for "microphone", which has no entry in permissionFeatures and so is gated by this
     * flag instead.
     */
    public final boolean microphoneEnabled;

    /**
     * Only stores its collaborators; no permission state is read until a call arrives.
     */
    public PermissionsHandler(
        MainActivity activity,
        @NotNull PermissionQueue broker,
        PermissionRegistry store,
        PermissionGate config,
        boolean microphoneEnabled
    ) {
        super();
        this.activity = activity;
        this.broker = broker;
        this.store = store;
        this.config = config;
        this.microphoneEnabled = microphoneEnabled;
    }

    /** The Android permissions a name covers; `location` includes the fine one only when precise is wanted. */
    @NotNull
    public static List<String> permissionsFor(String name, boolean wantFine) {
        // For example, permissionsFor("location", true) gives fine then coarse, and
        // permissionsFor("location", false) gives coarse alone.
        if (Intrinsics.areEqual(name, "location")) {
            return wantFine ? CollectionsKt.listOf(
                new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}
            ) : WebShellUtils.singletonListOf("android.permission.ACCESS_COARSE_LOCATION");
        }

        // Other names ignore wantFine and read PermissionRegistry.permissionGroups. An unknown
        // name yields an empty list, which checkPermission reports as not-declared.
        final List<String> entries = (List<String>) ((Map) PermissionRegistry.permissionGroups).get(name);
        return entries != null ? entries : CollectionsKt.emptyList();
    }

    @NotNull
    public static JSONObject unavailableResult(@NotNull String reason, String remedy) throws JSONException {
        JSONObject result = new JSONObject().
            put("state", "unavailable").
            put("reason", reason).
            put("canAsk", false);

        if (remedy != null) {
            result.put("remedy", remedy);
        }

        return result;
    }

    @Override
    public final void handle(@NotNull ResultLauncher input, @NotNull PendingCall output) throws BridgeException, IOException, JSONException {
        // The same set object the registry holds, so additions here are seen by later calls and by
        // checkPermission's callers.
        final HashSet asked = this.store.asked;
        final String method = (String) input.request;
        // Switching on hashCode and then calling equals means a colliding string still falls
        // through, ending at the unsupported-method failure.
        switch (method.hashCode()) {
            case -647671010:
                if (method.equals("permissions.check")) {
                    // Check always passes wantFine false, so location is judged on the coarse
                    // permission alone.
                    output.complete(
                        new DataResult(checkPermission(((JsonArgs) input.owner).requireOneOf("name", permissionNames), false))
                    );

                    return;
                }

                break;
            case 711799589:
                if (method.equals("permissions.request")) {
                    String name = ((JsonArgs) input.owner).requireOneOf("name", permissionNames);
                    final boolean wantFine = ((JsonArgs) input.owner).requireBoolean("precise");
                    final JSONObject check = checkPermission(name, wantFine);
                    // Only permissions the package declares are tracked and requested; undeclared
                    // ones would never be granted.
                    List<String> entries = permissionsFor(name, wantFine);

                    final List<String> declaredEntries = new ArrayList<>();
                    for (final String entry : entries) {
                        if (this.store.isDeclared(entry)) {
                            declaredEntries.add(entry);
                        }
                    }

                    // Stays true when every declared entry is already in asked. With no declared
                    // entries checkPermission has already returned not-declared, so shouldAsk is
                    // false either way.
                    boolean everAsked = true;
                    for (final String entry : declaredEntries) {
                        if (!asked.contains(entry)) {
                            everAsked = false;
                            break;
                        }
                    }

                    // For example, location returns denied with canAsk true, and coarse is already
                    // in asked but fine is not: everAsked is false, so the OS is asked for both.
                    boolean shouldAsk = Intrinsics.areEqual(check.optString("state"), "denied") && check.optBoolean("canAsk") && !everAsked;
                    if (shouldAsk) {
                        Iterator iterator = declaredEntries.iterator();

                        // Marks each permission as asked before the request goes out, both in
                        // memory and in prefs, so the mark holds even if the request never
                        // completes.
                        while (iterator.hasNext()) {
                            final String permission = (String) iterator.next();
                            asked.add(permission);
                            store.prefs.edit().putBoolean(permission, true).apply();
                        }

                        // In this branch the callback, not this method, completes output.
                        this.broker.request(declaredEntries.toArray(new String[0]), new SnapshotCallback(output, this, name, wantFine));
                    } else {
                        // Not asking returns the checked state unchanged, so a granted, blocked or
                        // unavailable result reaches the caller as is.
                        output.complete(new DataResult(check));
                    }

                    return;
                }

                break;
            case 966003127:
                if (method.equals("permissions.openSettings")) {
                    final Context context = this.activity;
                    // Builds a "package:<own package name>" URI, which the app-details settings
                    // action uses to pick this app.
                    final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    // NEW_TASK lets the settings screen start as its own task.
                    final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");

                    boolean opened;
                    // A missing settings activity or a refusal is reported as opened false instead
                    // of failing the call.
                    try {
                        context.startActivity(intent);
                        opened = true;
                    } catch (final ActivityNotFoundException e) {
                        opened = false;
                    } catch (final SecurityException e) {
                        opened = false;
                    }

                    output.complete(new DataResult(new JSONObject().put("opened", opened)));
                    return;
                }

                break;
        }

        // Reached by any method string not matched above.
        output.fail(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + input.request + ".");
    }

    /**
     * Reports a permission's state: unavailable (with a reason), granted,
     * denied but still askable, or blocked.
     */
    @NotNull
    public final JSONObject checkPermission(String name, boolean wantFine) {
        // JSONObject.put can throw a checked JSONException; the catch rethrows it unchanged
        // through sneakyThrow, so this method needs no throws clause.
        try {
            String feature = (String) ((Map) permissionFeatures).get(name);
            // Names mapped in permissionFeatures need their feature in config.requested.
            // Microphone depends on microphoneEnabled. Any other name passes this step.
            if (feature != null ? !this.config.requested.contains(feature) : Intrinsics.areEqual(name, "microphone") && !this.microphoneEnabled) {
                return unavailableResult("not-enabled", "The app's owner can switch this on in the Builder and export the app again.");
            } else {
                // The name counts as declared when at least one of its permissions is declared.
                boolean notDeclared = true;
                final List<String> permissions = permissionsFor(name, wantFine);
                for (String entry : permissions) {
                    if (this.store.isDeclared(entry)) {
                        notDeclared = false;
                        break;
                    }
                }

                if (notDeclared) {
                    return unavailableResult("not-declared", "This app was packaged without that permission; it needs to be exported again.");
                } else {
                    // Names without an entry in hardwareFeatures skip the hardware check.
                    final String hardware = (String) ((Map) PermissionRegistry.hardwareFeatures).get(name);
                    if (hardware != null && !this.config.activity.getPackageManager().hasSystemFeature(hardware)) {
                        return unavailableResult("no-hardware", null);
                    } else {
                        boolean granted;
                        // Any one granted permission counts, so location with only coarse granted
                        // reports granted even when precise was asked for.
                        if (permissions.isEmpty()) {
                            granted = false;
                        } else {
                            granted = false;
                            for (String permission : permissions) {
                                if (this.config.permissionQueue.isGranted(permission)) {
                                    granted = true;
                                    break;
                                }
                            }
                        }

                        if (granted) {
                            final JSONObject grantedObject = new JSONObject().put("state", "granted").put("canAsk", false);
                            Intrinsics.checkNotNullExpressionValue(grantedObject, "put(...)");
                            return grantedObject;
                        } else {
                            // Rationale is checked only for declared permissions.
                            final List declared = new ArrayList();
                            final Iterator iterator = permissions.iterator();

                            while (iterator.hasNext()) {
                                Object element = iterator.next();
                                if (this.store.isDeclared((String) element)) {
                                    declared.add(element);
                                }
                            }

                            // Denied with canAsk needs shouldShowRationale to be true for some
                            // declared permission; otherwise the result is blocked.
                            boolean canAsk = false;
                            final Iterator candidates = declared.iterator();
                            if (!declared.isEmpty()) {
                                while (candidates.hasNext()) {
                                    if (this.config.shouldShowRationale((String) candidates.next())) {
                                        canAsk = true;
                                        break;
                                    }
                                }
                            }

                            if (canAsk) {
                                final JSONObject denialObject = new JSONObject().put("state", "denied").put("canAsk", true);
                                Intrinsics.checkNotNull(denialObject);
                                return denialObject;
                            } else {
                                final JSONObject blockedObject = new JSONObject().put("state", "blocked").put("canAsk", false);
                                Intrinsics.checkNotNull(blockedObject);
                                return blockedObject;
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw only ends this path for the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type.
        throw (T) thrown;
    }

    @NotNull
    @Override
    public final List<FeatureQuery> getSupportedMethods() {
        // Check gets timeout 0 and flags 248; request and openSettings share 170000 and 120, since
        // both can wait on the user.
        final ExecutionMode mode = ExecutionMode.MAIN;
        final String group = "permissions";
        final long timeout = 170000L;
        final int timedFlags = 120;
        final int defaultFlags = 248;
        final FeatureQuery check = new FeatureQuery("permissions.check", mode, group, null, null, 0L, defaultFlags);
        final FeatureQuery request = new FeatureQuery("permissions.request", mode, group, null, null, timeout, timedFlags);
        final FeatureQuery openSettings = new FeatureQuery("permissions.openSettings", mode, group, null, null, timeout, timedFlags);
        return CollectionsKt.listOf(new FeatureQuery[] {check, request, openSettings});
    }

    /**
     * The only names check and request accept; requireOneOf rejects anything else.
     */
    public static final Set permissionNames = ArraysKt.toSet(new String[] {"camera", "microphone", "location", "notifications"});

    /**
     * Maps names to the feature a build must have requested; microphone is deliberately absent
     * here.
     */
    public static final Object permissionFeatures = MapsKt.mapOf(
        new Pair("camera", "media.camera"),
        new Pair("location", "location"),
        new Pair("notifications", "notifications")
    );
}
