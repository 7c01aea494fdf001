/*
 * Answers the app namespace from fields fixed at construction plus four suppliers evaluated at
 * call time. getInfoJson builds the identity object used by app.getInfo and app.getInfoSync.
 * deliver stores that object as a string under app.getInfoSync in the registry map.
 * app.getCapabilities calls the capability, transport, privileged and granted-permission suppliers
 * afresh on each request, and sorts the capability and group lists so their order in the reply is
 * stable.
 */
package app.bridge2;

import app.shell.ResultLauncher;
import app.shell.ShellConfig;

import app.bridge.CallRegistry;
import app.bridge.DataResult;
import app.bridge.DeferredTask;
import app.bridge.ErrorCode;
import app.bridge.ErrorResult;
import app.bridge.ExecutionMode;
import app.bridge.FeatureQuery;
import app.bridge.MessageHandler;
import app.bridge.PendingCall;
import app.bridge.ResultSink;
import app.bridge.TransportSelector;

import app.bridge3.PermissionRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The `app` namespace's read-only snapshot — what this installed shell is (its
 * configured name, version, package, build and shell version) and what it can
 * currently do (its capabilities, transport, permission groups and granted
 * permissions).
 *
 * `app.getInfoSync` is also published through [deliver] as a synchronous snapshot.
 */
public final class ShellInfoMethods implements MessageHandler, ResultSink {
    public final ShellConfig shell;
    public final PermissionRegistry permissions;
    public final String appVersionName;
    public final long versionCode;
    public final String packageName;
    /**
     * Invoked on each app.getCapabilities call; its result must be an Iterable of mutually
     * comparable values, since it is sorted.
     */
    public final DeferredTask capabilities;
    public final TransportSelector transport;
    /**
     * Must yield a non-null Boolean, since the result is unboxed.
     */
    public final TransportSelector privilegedAvailable;
    /**
     * Its Collection goes into permissions.granted unsorted, next to the fixed cached: true flag.
     */
    public final DeferredTask grantedPermissions;

    public ShellInfoMethods(ShellConfig shell, PermissionRegistry permissions, String appVersionName,
                            long versionCode, String packageName, DeferredTask capabilities,
                            TransportSelector transport, TransportSelector privilegedAvailable,
                            DeferredTask grantedPermissions) {
        this.shell = shell;
        this.permissions = permissions;
        this.appVersionName = appVersionName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.capabilities = capabilities;
        this.transport = transport;
        this.privilegedAvailable = privilegedAvailable;
        this.grantedPermissions = grantedPermissions;
    }

    @Override
    public final void deliver(CallRegistry registry) {
        ((HashMap) registry.map).put("app.getInfoSync", getInfoJson().toString());
    }

    @Override
    public final void handle(ResultLauncher request, PendingCall pending) throws JSONException {
        String method = (String) request.request;
        switch (method) {
            case "app.getInfo":
            case "app.getInfoSync":
                pending.complete(new DataResult(getInfoJson()));
                return;
            case "app.getCapabilities": {
                // Example: capabilities {"share", "clipboard"} give caps ["clipboard", "share"].
                JSONObject result = new JSONObject()
                        .put("caps", new JSONArray(CollectionsKt.sorted((Iterable) capabilities.invoke())))
                        .put("transport", transport.invoke())
                        .put("privilegedAvailable", ((Boolean) privilegedAvailable.invoke()).booleanValue());
                // Permission groups with at least one permission that passes the registry's check.
                ArrayList declared = new ArrayList<>();
                // Each group counts once, because the inner loop stops at the first permission
                // that isDeclared accepts; a group with no accepted permission is left out.
                for (Object o : ((Map) PermissionRegistry.permissionGroups).entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    for (String permission : (Iterable<String>) entry.getValue()) {
                        if (permissions.isDeclared(permission)) {
                            declared.add(entry);
                            break;
                        }
                    }
                }
                // Only the group names are kept and then sorted below; the initial capacity is the
                // size of declared.
                ArrayList declaredNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(declared, 10));
                for (Object o : declared) {
                    declaredNames.add((String) ((Map.Entry) o).getKey());
                }
                result = result.put("declaredPermissions", new JSONArray(CollectionsKt.sorted(declaredNames)))
                        .put("permissions", new JSONObject().put("cached", true)
                                .put("granted", new JSONArray((Collection) grantedPermissions.invoke())));
                pending.complete(new DataResult(result));
                return;
            }
            default:
                break;
        }
        // An unknown method is reported by completing with an ErrorResult whose third argument is
        // null, rather than through pending.fail.
        pending.complete(new ErrorResult(ErrorCode.UNSUPPORTED_METHOD, "This app shell does not offer " + method + ".", null));
    }

    @Override
    public final List getSupportedMethods() {
        // getInfo and getCapabilities run on MAIN, and getInfoSync is SYNC.
        return CollectionsKt.listOf(new FeatureQuery[]{
                new FeatureQuery("app.getInfo", ExecutionMode.MAIN, "app", null, null, 0L, 248),
                new FeatureQuery("app.getInfoSync", ExecutionMode.SYNC, "app", null, null, 0L, 248),
                new FeatureQuery("app.getCapabilities", ExecutionMode.MAIN, "app", null, null, 0L, 248)});
    }

    /**
     * Reads the shell name and build id on every call, so each deliver and getInfo reflects
     * ShellConfig at that moment; shellVersion is the fixed string "1.4".
     */
    public final JSONObject getInfoJson() {
        try {
            return new JSONObject()
                    .put("name", shell.name)
                    .put("versionName", appVersionName)
                    .put("versionCode", versionCode)
                    .put("packageName", packageName)
                    .put("buildId", (String) shell.buildInfo.request)
                    .put("shellVersion", "1.4");
        } catch (Throwable thrown) {
            // JSONObject.put declares JSONException; it is rethrown unchecked so getInfoJson needs
            // no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original exception is thrown unchanged, and the
        // declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
