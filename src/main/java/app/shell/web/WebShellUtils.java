/*
 * Reads and validates the packaged app configuration into a ShellConfig, normalizes web origins,
 * opens outside links in Custom Tabs or a browser, and wraps several platform checks (permissions,
 * tracing, WebView provider features) as static helpers. loadAppConfig relies on getStringOrNull,
 * normalizeOrigin and originOf, and parseColor. openExternalLink sends web links to
 * openInCustomTabsOrBrowser, which finds a provider with findCustomTabsPackage.
 * getWebViewProviderFeatures gets a handler from getWebViewProviderFactory and calls it through
 * callBoundary. The only shared mutable state is the two static reflection caches that
 * isTraceEnabled fills on first use; subclasses supply intent creation, result parsing and
 * system-bar styling.
 */
package app.shell.web;

import app.shell.AppConfigException;
import app.shell.BridgeConfig;
import app.shell.ColorScheme;
import app.shell.ContentSource;
import app.shell.ExternalOpenMode;
import app.shell.FeatureFlags;
import app.shell.OrientationMode;
import app.shell.PlatformUtils;
import app.shell.ResultLauncher;
import app.shell.ShellConfig;
import app.shell.WindowStyle;
import app.bridge.SessionState;
import app.bridge2.NavigationHandler;

import ai.selterex.shell.MainActivity;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import android.os.LocaleList;

import androidx.activity.SystemBarStyle;
import androidx.webkit.internal.ApiFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.core.app.NotificationManagerCompat;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public abstract class WebShellUtils {
    /**
     * Cached value of the Trace.TRACE_TAG_APP field. It is read reflectively once and is only
     * meaningful after isTagEnabledMethod has been set.
     */
    public static long traceTagApp;
    /**
     * Cached reflective handle to Trace.isTagEnabled(long). Null means the lookup has not run yet,
     * so isTraceEnabled uses it as the "cache filled" flag.
     */
    public static Method isTagEnabledMethod;

    /**
     * Returns a key's value only when it is really a JSON string. A missing key, JSONObject.NULL,
     * a number or a nested object all yield null, so callers can apply their own defaults.
     */
    public static String getStringOrNull(String key, JSONObject json) {
        // opt does not throw on a missing key, unlike getString. getString would also turn numbers
        // into text, which this check rejects.
        Object value = json.opt(key);
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Builds the JSON form of a fix. latitude, longitude, accuracyM and timestampMs are always
     * present. Altitude, heading and speed keys appear only when the Location reports having them,
     * so a reader must treat those three as optional.
     */
    public static JSONObject locationToJson(Location location) {
        try {
            // A missing accuracy is written as -1.0 rather than being left out, so accuracyM is
            // always a number. Any JSONException (for example from a NaN coordinate) is rethrown
            // unchecked by the catch below.
            JSONObject json = new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude()).put("accuracyM", location.hasAccuracy() ? location.getAccuracy() : -1.0d).put("timestampMs", location.getTime());
            if (location.hasAltitude()) {
                json.put("altitudeM", location.getAltitude());
            }
            if (location.hasBearing()) {
                json.put("headingDeg", location.getBearing());
            }
            if (location.hasSpeed()) {
                json.put("speedMps", location.getSpeed());
            }
            return json;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Wraps an InvocationHandler in a dynamic proxy that implements exactly the one interface
     * given. A null handler gives null rather than a proxy, so a missing object stays missing.
     */
    public static Object createProxy(Class type, InvocationHandler handler) {
        if (handler == null) {
            return null;
        }
        // The proxy is defined in this class's loader, so the interface must be visible from it.
        // type.cast only checks the result against the requested interface.
        return type.cast(Proxy.newProxyInstance(WebShellUtils.class.getClassLoader(), new Class[]{type}, handler));
    }

    /**
     * Answers a permission check for this process, as PERMISSION_GRANTED or PERMISSION_DENIED. A
     * null permission fails fast with a NullPointerException instead of reaching the platform
     * call.
     */
    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new NullPointerException("permission must be non-null");
        }
        // Before API 33, POST_NOTIFICATIONS is not a runtime permission, so the platform check
        // would not reflect the user's choice. Whether notifications are enabled for the app
        // stands in as the answer.
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Checks against this process's own pid and uid, so the result describes the app itself,
        // not a caller.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * Closes a resource after the body already failed with cause. A failure from close is attached
     * to cause as a suppressed exception instead of replacing it, so the first error stays the one
     * that propagates.
     */
    public static final void closeWithSuppressed(Closeable closeable, Throwable cause) {
        try {
            try {
                closeable.close();
            } catch (Throwable closeError) {
                // addSuppressed rejects self-suppression, so the same throwable coming back from
                // close is not attached to itself.
                if (cause != closeError) {
                    cause.addSuppressed(closeError);
                }
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Clamps value into [min, max]. For example, coerceIn(15, 0, 10) returns 10 and coerceIn(-3,
     * 0, 10) returns 0. A reversed range such as min 5, max 2 is rejected rather than silently
     * producing one of the bounds.
     */
    public static int coerceIn(int value, int min, int max) {
        if (min <= max) {
            if (value < min) {
                return min;
            }
            return value > max ? max : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
    }

    /**
     * Compares two characters, optionally ignoring case. Both the upper-case forms and the
     * lower-case forms of those upper-case forms are compared, so letters whose case mappings are
     * not one-to-one still match.
     */
    public static final boolean charsEqual(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        char lowerFirst = Character.toLowerCase(upperFirst);
        char lowerSecond = Character.toLowerCase(upperSecond);
        // Upper-case equality covers ordinary letters, such as 'a' and 'A' both becoming 'A'. The
        // lower-case check after it catches characters that map to different upper-case forms but
        // share a lower-case one.
        if (upperFirst == upperSecond) {
            return true;
        }
        if (lowerFirst == lowerSecond) {
            return true;
        }
        return false;
    }

    /**
     * Obtains the WebView provider's support-library factory as an InvocationHandler. It finds the
     * class loader of the installed WebView implementation, then calls a static factory method on
     * the provider's glue class loaded from that loader.
     */
    public static InvocationHandler getWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader classLoader;
        // API 28 exposes the provider's class loader directly. On older releases it is taken from
        // the hidden factory object instead.
        if (Build.VERSION.SDK_INT >= 28) {
            classLoader = WebView.getWebViewClassLoader();
        } else {
            Object factory;
            try {
                // getFactory is a hidden static method, so it is reached through reflection with
                // access checks turned off. Any reflection failure becomes a RuntimeException.
                Method getFactory = WebView.class.getDeclaredMethod("getFactory", new Class[0]);
                getFactory.setAccessible(true);
                factory = getFactory.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            classLoader = factory.getClass().getClassLoader();
        }
        // Loading with initialize=false avoids running the glue class's static initializer just
        // for the lookup. The static factory method is then invoked with no receiver.
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, classLoader).getDeclaredMethod("createWebViewProviderFactory", new Class[0]).invoke(null, new Object[0]);
    }

    /** The support-library features the installed WebView provider offers; null when there is no provider. */
    public static String[] getWebViewProviderFeatures() {
        // Any failure, from a missing provider to an unexpected return type, is reported as null
        // rather than thrown, so callers need only a null check.
        try {
            return (String[]) callBoundary(getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "getSupportedFeatures", new Class[0], new Object[0]);
        } catch (Throwable thrown) {
            return null;
        }
    }

    /** Calls a method of the WebView provider's support-library boundary object {@code target}. */
    public static Object callBoundary(InvocationHandler target, String boundaryInterface, String method, Class[] types, Object[] args) {
        try {
            // The boundary interface is loaded through the target's own class loader so that the
            // Method object belongs to the same type the provider implements. A Method from
            // another loader would not match.
            Class boundaryType = Class.forName("org.chromium.support_lib_boundary." + boundaryInterface, false, target.getClass().getClassLoader());
            // The handler is called the way a proxy would call it, with a null proxy argument, the
            // resolved boundary method and the given arguments.
            return target.invoke(null, boundaryType.getMethod(method, types), args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable thrown) {
            throw new RuntimeException(thrown);
        }
    }

    /**
     * Maps the Java class behind a Kotlin class reference to its boxed form. For example, int
     * becomes Integer and void becomes Void, while a class that is not primitive is returned as it
     * is.
     */
    public static final Class toWrapperClass(KClass typeRef) {
        Class cls = ((ClassBasedDeclarationContainer) typeRef).getJClass();
        if (cls.isPrimitive()) {
            String name = cls.getName();
            // Each case value is the hashCode of the type name, and the equals check inside guards
            // against collisions. A primitive name matching no case leaves cls as the primitive
            // class.
            switch (name.hashCode()) {
                case -1325958191:
                    if (name.equals("double")) {
                        cls = Double.class;
                        break;
                    }
                    break;
                case 104431:
                    if (name.equals("int")) {
                        cls = Integer.class;
                        break;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        cls = Byte.class;
                        break;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        cls = Character.class;
                        break;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        cls = Long.class;
                        break;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        cls = Void.class;
                        break;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        cls = Boolean.class;
                        break;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        cls = Float.class;
                        break;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        cls = Short.class;
                        break;
                    }
                    break;
            }
        }
        return cls;
    }

    /**
     * Returns the package that should handle Custom Tabs, or null. Only the system's default
     * handler for a bare http VIEW intent is considered, and it is accepted only if it also
     * exposes the Custom Tabs service.
     */
    public static String findCustomTabsPackage(MainActivity activity) {
        PackageManager packageManager = activity.getPackageManager();
        ArrayList<String> packages = new ArrayList<>();
        // Flag 0 asks for the single best match. This is the user's default browser, or the
        // chooser when no default has been set.
        ResolveInfo defaultViewHandler = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")), 0);
        if (defaultViewHandler != null) {
            String defaultPackage = defaultViewHandler.activityInfo.packageName;
            packages = new ArrayList<>(packages.size() + 1);
            packages.add(defaultPackage);
        }
        // A package is accepted only if it resolves the Custom Tabs service action. A browser that
        // does not support Custom Tabs gives null, not its own package name.
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        for (String packageName : packages) {
            intent.setPackage(packageName);
            if (packageManager.resolveService(intent, 0) != null) {
                return packageName;
            }
        }
        // From API 30, package visibility rules can hide both lookups unless the manifest declares
        // matching queries, so a failure there is logged as a likely cause.
        if (Build.VERSION.SDK_INT >= 30) {
            Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
        }
        return null;
    }

    /**
     * Reports whether app-level tracing is on. API 29 answers directly. Older releases go through
     * cached reflection, and a failed lookup counts as "off".
     */
    public static boolean isTraceEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return Trace.isEnabled();
        }
        try {
            // traceTagApp is filled before isTagEnabledMethod, so once the method is non-null the
            // tag it needs has already been read.
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            // The Boolean result is unboxed. An exception thrown inside isTagEnabled arrives
            // wrapped in InvocationTargetException and is handled below.
            return ((Boolean) isTagEnabledMethod.invoke(null, Long.valueOf(traceTagApp))).booleanValue();
        } catch (Exception e) {
            // Errors thrown by the traced call itself are rethrown, unwrapped when they are
            // RuntimeExceptions. Only lookup and access failures are turned into false.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw ((RuntimeException) cause);
                }
                throw new RuntimeException(cause);
            }
            return false;
        }
    }

    /**
     * Checks a WebView feature by its string name against the support library's feature registry.
     * It is true if any registered feature with that name is supported by the framework or by the
     * installed WebView, and an unknown name is an error, not false.
     */
    public static boolean isFeatureSupported(String featureName) {
        // Reading the field initialises the registry class.
        ApiFeature featureRegistry = WebViewFeatureInternal.ALGORITHMIC_DARKENING;
        // Several registry entries can share one name, so every match is collected instead of
        // stopping at the first.
        Collection allFeatures = Collections.unmodifiableSet(ApiFeature.ALL);
        HashSet matching = new HashSet();
        for (Object candidate : allFeatures) {
            ApiFeature feature = (ApiFeature) candidate;
            if (feature.name.equals(featureName)) {
                matching.add(candidate);
            }
        }
        // The loop moves past matches that neither the framework nor WebView supports. It returns
        // true at the first supported match and false once all matches are exhausted.
        if (!matching.isEmpty()) {
            Iterator matchIterator = matching.iterator();
            ApiFeature featureInfo;
            do {
                if (!matchIterator.hasNext()) {
                    return false;
                }
                featureInfo = (ApiFeature) matchIterator.next();
            } while (!featureInfo.isSupportedByFramework() && !featureInfo.isSupportedByWebView());
            return true;
        }
        // Reached only when no registry entry has the name, which usually means a misspelt feature
        // constant.
        throw new RuntimeException("Unknown feature ".concat(featureName));
    }

    /**
     * Wraps one element in an immutable list. Collections.singletonList keeps a null element as a
     * one-item list.
     */
    public static List singletonListOf(Object element) {
        return Collections.singletonList(element);
    }

    /**
     * Reads app-config.json from the assets and validates it into a ShellConfig. Problems the user
     * can act on are reported as AppConfigException with a readable message. Optional values fall
     * back to defaults: remote mode, app name "App", CUSTOM_TABS links, AUTO orientation and
     * pull-to-refresh on.
     */
    public static ShellConfig loadAppConfig(MainActivity activity) {
        try {
            String configText;
            try {
                // The asset is decoded as UTF-8 through an 8 KB buffer. An IOException from
                // opening or reading is reported as a missing configuration.
                InputStream input = activity.getAssets().open("app-config.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8), 8192);
                try {
                    configText = readAll(reader);
                } catch (Throwable thrown) {
                    // A read failure closes the reader and keeps the read error as the primary
                    // exception. The normal path closes the reader just below.
                    closeWithSuppressed(reader, thrown);
                    throw thrown;
                }
                reader.close();
            } catch (IOException e) {
                throw new AppConfigException("The app configuration is missing.", 0);
            }
            JSONObject root;
            try {
                // Malformed JSON, and text whose top level is not an object, both fail here as
                // invalid JSON.
                root = new JSONObject(configText);
            } catch (JSONException e) {
                throw new AppConfigException("The app configuration is not valid JSON.", 0);
            }
            String schema = getStringOrNull("schema", root);
            // The schema string must match exactly. An absent or empty schema gets its own
            // message, and any other value is reported as a configuration for a newer shell.
            if (!Intrinsics.areEqual(schema, "selterex.appshell.config.v1")) {
                throw new AppConfigException((schema == null || schema.length() == 0) ? "The app configuration does not declare a schema." : "This app was packaged for a newer version of the shell (configuration schema \"" + schema + "\"). Please update the app.");
            }
            // Only "remote" and "bundled" are accepted, and an absent mode means remote. Matching
            // is case-sensitive, so "Remote" is rejected as unsupported.
            String modeName = "remote";
            String declaredMode = getStringOrNull("mode", root);
            if (declaredMode != null) {
                modeName = declaredMode;
            }
            ContentSource bundled = ContentSource.BUNDLED;
            ContentSource remote = ContentSource.REMOTE;
            ContentSource mode;
            if (modeName.equals("remote")) {
                mode = remote;
            } else if (modeName.equals("bundled")) {
                mode = bundled;
            } else {
                throw new AppConfigException("Unsupported mode \"" + modeName + "\".");
            }
            String defaultBundledUrl = "https://appassets.androidplatform.net/index.html";
            String startUrl;
            if (mode == remote) {
                String rawUrl = getStringOrNull("url", root);
                String trimmedUrl = rawUrl != null ? StringsKt.trim(rawUrl).toString() : "";
                Uri parsedUrl = Uri.parse(trimmedUrl);
                boolean httpsUrl = false;
                if (trimmedUrl.length() != 0) {
                    String scheme = parsedUrl.getScheme();
                    String lowerScheme = null;
                    if (scheme != null) {
                        lowerScheme = scheme.toLowerCase(Locale.ROOT);
                    }
                    if (Intrinsics.areEqual(lowerScheme, "https")) {
                        String host = parsedUrl.getHost();
                        httpsUrl = host != null && host.length() != 0;
                    }
                }
                // Plain http, a missing url, a relative path or an https URL without a host all
                // end in the same https error.
                if (!httpsUrl) {
                    throw new AppConfigException("The app URL must be an https:// address.", 0);
                }
                startUrl = trimmedUrl;
            } else if (mode == bundled) {
                String configuredUrl = getStringOrNull("url", root);
                String bundledUrl = configuredUrl != null ? StringsKt.trim(configuredUrl).toString() : null;
                // In bundled mode a configured url is kept only if it starts with the app-assets
                // https prefix. Anything else silently falls back to the default index page
                // instead of failing.
                if (bundledUrl != null && !bundledUrl.startsWith("https://appassets.androidplatform.net")) {
                    bundledUrl = null;
                }
                startUrl = bundledUrl != null ? bundledUrl : defaultBundledUrl;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            LinkedHashSet allowedOrigins = new LinkedHashSet();
            JSONArray originsArray = root.optJSONArray("allowedOrigins");
            if (originsArray != null) {
                int originCount = originsArray.length();
                int index = 0;
                while (index < originCount) {
                    // Non-string entries read as "", and normalizeOrigin rejects those and any
                    // non-http(s) or hostless entry, so bad list items are dropped rather than
                    // failing the load.
                    String origin = normalizeOrigin(originsArray.optString(index, ""));
                    if (origin != null) {
                        allowedOrigins.add(origin);
                    }
                    index++;
                }
            }
            // The start page's own origin is always added, so the first page can load even if
            // allowedOrigins omits it.
            String startOrigin = normalizeOrigin(startUrl);
            if (startOrigin != null) {
                allowedOrigins.add(startOrigin);
            }
            // Bundled content is served from the app-assets host, so that origin is added even
            // when a custom bundled url is in use.
            if (mode == bundled) {
                String bundledOrigin = normalizeOrigin("https://appassets.androidplatform.net");
                if (bundledOrigin != null) {
                    allowedOrigins.add(bundledOrigin);
                }
            }
            if (allowedOrigins.isEmpty()) {
                throw new AppConfigException("The app configuration allows no origins.", 0);
            }
            // A name that is missing, not a string, or blank after trimming leaves the default
            // "App".
            String appName = "App";
            String rawName = getStringOrNull("name", root);
            if (rawName != null) {
                String trimmedName = StringsKt.trim(rawName).toString();
                if (trimmedName != null) {
                    if (!(trimmedName.length() > 0)) {
                        trimmedName = null;
                    }
                    if (trimmedName != null) {
                        appName = trimmedName;
                    }
                }
            }
            JSONObject theme = root.optJSONObject("theme");
            // Theme colours go through parseColor, so a missing, malformed or wrongly sized value
            // falls back to the built-in colour instead of failing the load.
            int primaryColor = parseColor(theme != null ? getStringOrNull("primary", theme) : null, -15763858);
            int backgroundColor = parseColor(theme != null ? getStringOrNull("background", theme) : null, Color.WHITE);
            ColorScheme colorScheme = ColorScheme.DARK;
            // Only the exact value "light" selects the light status-bar scheme. Any other value,
            // or none, gives DARK.
            if (Intrinsics.areEqual(theme != null ? getStringOrNull("statusBar", theme) : null, "light")) {
                colorScheme = ColorScheme.LIGHT;
            }
            String splashTitle = theme != null ? getStringOrNull("splashTitle", theme) : null;
            String splashSubtitle = theme != null ? getStringOrNull("splashSubtitle", theme) : null;
            // Splash texts are trimmed and then capped at 80 characters for the title and 160 for
            // the subtitle. A missing text becomes "" rather than null.
            WindowStyle windowStyle = new WindowStyle(primaryColor, backgroundColor, colorScheme, splashTitle != null ? StringsKt.take(StringsKt.trim(splashTitle).toString(), 80) : "", splashSubtitle != null ? StringsKt.take(StringsKt.trim(splashSubtitle).toString(), 160) : "");
            String orientationName = getStringOrNull("orientation", root);
            // Orientation and external-link modes use exact, case-sensitive matches. Unrecognised
            // values give AUTO and CUSTOM_TABS rather than an error.
            OrientationMode orientationMode = Intrinsics.areEqual(orientationName, "portrait") ? OrientationMode.PORTRAIT : Intrinsics.areEqual(orientationName, "landscape") ? OrientationMode.LANDSCAPE : OrientationMode.AUTO;
            String externalLinks = getStringOrNull("externalLinks", root);
            ExternalOpenMode externalOpenMode = Intrinsics.areEqual(externalLinks, "browser") ? ExternalOpenMode.BROWSER : Intrinsics.areEqual(externalLinks, "inApp") ? ExternalOpenMode.IN_APP : ExternalOpenMode.CUSTOM_TABS;
            JSONObject features = root.optJSONObject("features");
            // With no features object, each flag takes its default. Downloads and haptics default
            // to on, and every other flag defaults to off.
            boolean camera = features != null ? features.optBoolean("camera", false) : false;
            boolean microphone = features != null ? features.optBoolean("microphone", false) : false;
            boolean geolocation = features != null ? features.optBoolean("geolocation", false) : false;
            boolean notifications = features != null ? features.optBoolean("notifications", false) : false;
            boolean downloads = features != null ? features.optBoolean("downloads", true) : true;
            boolean mediaAutoplay = features != null ? features.optBoolean("mediaAutoplay", false) : false;
            boolean haptics = features != null ? features.optBoolean("haptics", true) : true;
            boolean allowCopy = features != null ? features.optBoolean("allowCopy", false) : false;
            // The bridge mode defaults to "legacy" and is passed on unchecked, so any string given
            // here reaches FeatureFlags.
            String bridgeMode = "legacy";
            if (features != null) {
                String configuredBridgeMode = getStringOrNull("bridge", features);
                if (configuredBridgeMode != null) {
                    bridgeMode = configuredBridgeMode;
                }
            }
            if (features != null) {
                features.optBoolean("uiControl", false);
            }
            if (features != null) {
                features.optBoolean("files", false);
            }
            if (features != null) {
                features.optBoolean("clipboardRead", false);
            }
            FeatureFlags featureFlags = new FeatureFlags(camera, microphone, geolocation, notifications, downloads, mediaAutoplay, haptics, allowCopy, bridgeMode);
            // bridgeConfig stays null unless a bridge object declares at least one non-blank
            // namespace, so a null value means no bridge was configured.
            BridgeConfig bridgeConfig = null;
            JSONObject bridge = root.optJSONObject("bridge");
            if (bridge != null) {
                LinkedHashSet namespaces = new LinkedHashSet();
                JSONArray namespacesArray = bridge.optJSONArray("namespaces");
                if (namespacesArray != null) {
                    int namespaceCount = namespacesArray.length();
                    for (int index = 0; index < namespaceCount; index++) {
                        // Only string entries count. Each is trimmed, blank ones are dropped, and
                        // the LinkedHashSet keeps first-seen order while removing repeats.
                        Object entry = namespacesArray.opt(index);
                        String text = entry instanceof String ? (String) entry : null;
                        if (text != null) {
                            String namespaceName = StringsKt.trim(text).toString();
                            if (namespaceName != null) {
                                if (!(namespaceName.length() > 0)) {
                                    namespaceName = null;
                                }
                                if (namespaceName != null) {
                                    namespaces.add(namespaceName);
                                }
                            }
                        }
                    }
                }
                if (!namespaces.isEmpty()) {
                    LinkedHashSet originRules = new LinkedHashSet();
                    // Origin rules are only trimmed and de-duplicated, not passed through
                    // normalizeOrigin, so they reach BridgeConfig exactly as written.
                    JSONArray rulesArray = bridge.optJSONArray("allowedOriginRules");
                    if (rulesArray != null) {
                        int ruleCount = rulesArray.length();
                        for (int index = 0; index < ruleCount; index++) {
                            Object entry = rulesArray.opt(index);
                            String text = entry instanceof String ? (String) entry : null;
                            if (text != null) {
                                String rule = StringsKt.trim(text).toString();
                                if (rule != null) {
                                    if (!(rule.length() > 0)) {
                                        rule = null;
                                    }
                                    if (rule != null) {
                                        originRules.add(rule);
                                    }
                                }
                            }
                        }
                    }
                    // A fixed default namespace applies when "namespace" is missing, not a string,
                    // or blank after trimming.
                    String namespace = "OpenAllyApp2Web";
                    String declaredNamespace = getStringOrNull("namespace", bridge);
                    if (declaredNamespace != null) {
                        String trimmedNamespace = StringsKt.trim(declaredNamespace).toString();
                        if (trimmedNamespace != null) {
                            if (!(trimmedNamespace.length() > 0)) {
                                trimmedNamespace = null;
                            }
                            if (trimmedNamespace != null) {
                                namespace = trimmedNamespace;
                            }
                        }
                    }
                    bridge.optBoolean("topFrameOnly", true);
                    // sdkVersion is trimmed but never checked, so it can be "" both when absent
                    // and when blank.
                    String sdkVersion = "";
                    String declaredSdkVersion = getStringOrNull("sdkVersion", bridge);
                    if (declaredSdkVersion != null) {
                        sdkVersion = StringsKt.trim(declaredSdkVersion).toString();
                    }
                    bridgeConfig = new BridgeConfig(namespace, namespaces, originRules, sdkVersion);
                }
            }
            // Missing build fields become "". buildId and appId are stored in the ResultLauncher's
            // request and owner fields, which is how ShellConfig receives them.
            JSONObject build = root.optJSONObject("build");
            String buildId = build != null ? getStringOrNull("buildId", build) : null;
            if (buildId == null) {
                buildId = "";
            }
            if (build != null) {
                getStringOrNull("versionName", build);
            }
            if (build != null) {
                build.optLong("versionCode", 0);
            }
            String appId = "";
            String declaredAppId = build != null ? getStringOrNull("appId", build) : null;
            if (declaredAppId != null) {
                appId = declaredAppId;
            }
            if (build != null) {
                getStringOrNull("generator", build);
            }
            ResultLauncher buildInfo = new ResultLauncher();
            buildInfo.request = buildId;
            buildInfo.owner = appId;
            // allowedOrigins is copied to a list in insertion order: configured origins first,
            // then the start origin, then the bundled origin. pullToRefresh defaults to true.
            return new ShellConfig(mode, startUrl, CollectionsKt.toList(allowedOrigins), appName, windowStyle, orientationMode, root.optBoolean("pullToRefresh", true), externalOpenMode, featureFlags, bridgeConfig, buildInfo);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Produces a 32-character lower-case hex string from 16 random bytes taken from
     * SessionState.RANDOM.
     */
    public static String generateHexId() {
        byte[] bytes = new byte[16];
        SessionState.RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            byte b = bytes[i];
            // The byte is widened with its sign, but masking with 15 after the shift keeps only
            // the high nibble. For example, byte -2 gives 15 then 14, which is "fe", and byte 60
            // gives "3c".
            hex.append("0123456789abcdef".charAt((b >>> 4) & 15));
            hex.append("0123456789abcdef".charAt(b & 15));
        }
        return hex.toString();
    }

    public static String originOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String lowerScheme = scheme.toLowerCase(locale);
        // Any scheme other than http or https, including none, has no origin here and gives null.
        boolean isHttps = lowerScheme.equals("https");
        String nonEmptyHost = null;
        if (!isHttps) {
            if (!lowerScheme.equals("http")) {
                return null;
            }
        }
        String host = uri.getHost();
        if (host != null) {
            String lowerHost = host.toLowerCase(locale);
            if (lowerHost.length() > 0) {
                nonEmptyHost = lowerHost;
            }
            if (nonEmptyHost == null) {
                return null;
            }
            // getPort is -1 when the URI has no port, so the scheme default of 443 or 80 is filled
            // in. This makes explicit and implicit default ports compare equal.
            return lowerScheme + "://" + nonEmptyHost + ":" + (uri.getPort() > 0 ? uri.getPort() : lowerScheme.equals("https") ? 443 : 80);
        }
        return null;
    }

    /**
     * Trims a URL string and reduces it to its origin. Null, empty or whitespace-only input gives
     * null without being parsed.
     */
    public static String normalizeOrigin(String url) {
        if (url == null || StringsKt.isBlank(url)) {
            return null;
        }
        return originOf(Uri.parse(StringsKt.trim(url).toString()));
    }

    /**
     * Opens a link that the shell will not load itself and reports whether an activity was
     * started. intent: URIs are parsed and sent as browsable implicit intents, http and https go
     * through openInCustomTabsOrBrowser, and other schemes get a plain VIEW intent.
     */
    public static boolean openExternalLink(MainActivity activity, Uri uri, ExternalOpenMode externalOpenMode, int toolbarColor) {
        Intent intent;
        String scheme = uri.getScheme();
        String fallbackScheme = null;
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        // The scheme is lower-cased first, so "HTTPS" and "Intent" are handled like their
        // lower-case forms. Each case value is the hashCode of the scheme compared inside it.
        if (scheme != null) {
            switch (scheme.hashCode()) {
                case -1183762788:
                    if (scheme.equals("intent")) {
                        try {
                            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException e) {
                            return false;
                        }
                        // Clearing the component and selector leaves only implicit resolution. The
                        // BROWSABLE category then limits the match to activities that accept links
                        // from a browser.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        PlatformUtils.stripUriGrantFlags(intent);
                        try {
                            activity.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException | SecurityException e) {
                            // When no app can take the intent, only an http or https
                            // browser_fallback_url is followed. Any other fallback scheme, or no
                            // fallback, gives false.
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                            if (fallbackUrl == null) {
                                return false;
                            }
                            Uri fallbackUri = Uri.parse(fallbackUrl);
                            String rawFallbackScheme = fallbackUri.getScheme();
                            if (rawFallbackScheme != null) {
                                fallbackScheme = rawFallbackScheme.toLowerCase(Locale.ROOT);
                            }
                            if (Intrinsics.areEqual(fallbackScheme, "http") || Intrinsics.areEqual(fallbackScheme, "https")) {
                                return openInCustomTabsOrBrowser(activity, fallbackUri, externalOpenMode, toolbarColor);
                            }
                            return false;
                        }
                    }
                    break;
                case 3213448:
                    if (scheme.equals("http")) {
                        return openInCustomTabsOrBrowser(activity, uri, externalOpenMode, toolbarColor);
                    }
                    break;
                case 99617003:
                    if (scheme.equals("https")) {
                        return openInCustomTabsOrBrowser(activity, uri, externalOpenMode, toolbarColor);
                    }
                    break;
            }
            // Schemes not handled above, such as mailto or tel, fall through to a plain VIEW
            // intent. A missing handler or a refused launch gives false.
            intent = new Intent("android.intent.action.VIEW", uri);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Only CUSTOM_TABS mode tries a Custom Tab, pinned to the package from findCustomTabsPackage.
     * If no provider is found or the launch fails, and in every other mode, the URI is opened with
     * a plain browsable VIEW intent.
     */
    public static boolean openInCustomTabsOrBrowser(MainActivity activity, Uri uri, ExternalOpenMode externalOpenMode, int toolbarColor) {
        if (externalOpenMode == ExternalOpenMode.CUSTOM_TABS) {
            // A failure while looking up the provider is treated the same as finding none.
            String customTabsPackage = null;
            try {
                customTabsPackage = findCustomTabsPackage(activity);
            } catch (RuntimeException e) {
            }
            if (customTabsPackage != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle colorExtras = new Bundle();
                colorExtras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor | -16777216);
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                // The session extra is added with a null binder. Its presence is what marks the
                // intent as a Custom Tabs request even without a bound session.
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    Bundle sessionExtras = new Bundle();
                    sessionExtras.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(sessionExtras);
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.putExtras(new Bundle());
                intent.putExtras(colorExtras);
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                // The first adjusted default locale is sent as Accept-Language, unless a headers
                // bundle already on the intent sets that header.
                String languageTag = LocaleList.getAdjustedDefault().get(0).toLanguageTag();
                if (!TextUtils.isEmpty(languageTag)) {
                    Bundle headers = intent.hasExtra("com.android.browser.headers") ? intent.getBundleExtra("com.android.browser.headers") : new Bundle();
                    if (!headers.containsKey("Accept-Language")) {
                        headers.putString("Accept-Language", languageTag);
                        intent.putExtra("com.android.browser.headers", headers);
                    }
                }
                Bundle startOptions = null;
                ActivityOptions options;
                // From API 34 the launch options turn off sharing this app's identity with the
                // opened activity. Older releases launch without options.
                if (Build.VERSION.SDK_INT >= 34) {
                    options = ActivityOptions.makeBasic();
                    options.setShareIdentityEnabled(false);
                } else {
                    options = null;
                }
                if (options != null) {
                    startOptions = options.toBundle();
                }
                // Setting the package makes the intent go only to the chosen Custom Tabs provider,
                // not to a chooser or another browser.
                intent.setPackage(customTabsPackage);
                try {
                    intent.setData(uri);
                    activity.startActivity(intent, startOptions);
                    return true;
                } catch (ActivityNotFoundException | SecurityException e) {
                }
            }
        }
        // The fallback path adds BROWSABLE. It returns false only when nothing can handle the URI
        // or the launch is refused.
        Intent browserIntent = new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE");
        try {
            activity.startActivity(browserIntent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    /**
     * Parses user-supplied text into a URI only when its lower-cased scheme is in
     * NavigationHandler.ALLOWED_SCHEMES. Blank text gives null, and a URI without a scheme is
     * looked up as null.
     */
    public static Uri parseAllowedUri(String text) {
        String trimmed = StringsKt.trim(text).toString();
        if (trimmed.length() == 0) {
            return null;
        }
        Uri uri;
        try {
            uri = Uri.parse(trimmed);
        } catch (RuntimeException e) {
            return null;
        }
        Set allowedSchemes = NavigationHandler.ALLOWED_SCHEMES;
        String scheme = uri.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        if (CollectionsKt.contains(allowedSchemes, scheme)) {
            return uri;
        }
        return null;
    }

    /**
     * Parses "#rgb" or "#rrggbb", with or without "#", into an opaque colour int. Blank input, any
     * other length such as 8 digits, or non-hex digits return fallback instead of throwing.
     */
    public static int parseColor(String value, int fallback) throws IOException {
        if (value == null || StringsKt.isBlank(value)) {
            return fallback;
        }
        String hex = StringsKt.trim(value).toString();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        int length = hex.length();
        // Only lengths 3 and 6 continue. The 3-digit form is widened to 6 before parsing.
        if (length != 3) {
            if (length != 6) {
                return fallback;
            }
        } else {
            // Expand the short form, e.g. "abc" becomes "aabbcc".
            ArrayList doubledDigits = new ArrayList(hex.length());
            for (int index = 0; index < hex.length(); index++) {
                char digit = hex.charAt(index);
                doubledDigits.add("" + digit + digit);
            }
            hex = CollectionsKt.joinToString(doubledDigits, "", "", "", -1, "...", null);
        }
        try {
            // Color.parseColor rejects digits that are not hex, such as "zzzzzz", with
            // IllegalArgumentException, which maps to fallback.
            return Color.parseColor("#" + hex);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Reads the reader to the end in 8 KB chunks and returns the text. The reader is left open,
     * and closing it is the caller's job.
     */
    public static final String readAll(BufferedReader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        int count = reader.read(buffer);
        // read returns -1 only at end of stream. A count of 0 is written as nothing and the loop
        // continues.
        while (count >= 0) {
            writer.write(buffer, 0, count);
            count = reader.read(buffer);
        }
        return writer.toString();
    }

    /**
     * Default that produces no session object. Subclasses may override it.
     */
    public Object createSession(Context context, Object input) {
        return null;
    }

    /**
     * Default does nothing to the window. Subclasses override it when they need to adjust it.
     */
    public void configureWindow(Window window) {
    }

    /**
     * Builds the intent to launch for the given input and context.
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * Turns the returned intent and result code into the result object. The intent may be absent
     * when nothing was returned.
     */
    public abstract Object parseResult(Intent intent, int resultCode);

    /**
     * Applies the given status and navigation bar styles to the window and view. The two booleans
     * tell whether each bar is dark.
     */
    public abstract void applySystemBars(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view, boolean statusBarIsDark, boolean navigationBarIsDark);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is erased at runtime, so this cast is never checked and the original throwable
        // propagates as is. The RuntimeException return type lets callers write "throw
        // rethrowUnchecked(e)", which the compiler treats as ending the path.
        throw (T) thrown;
    }
}
