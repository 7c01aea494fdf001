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

import androidx.activity.e0_2;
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
    public static long traceTagApp;
    public static Method isTagEnabledMethod;

    public static String getStringOrNull(String str, JSONObject jSONObject) {
        Object opt = jSONObject.opt(str);
        if (opt instanceof String) {
            return (String) opt;
        }
        return null;
    }

    public static JSONObject locationToJson(Location location) {
        try {
            JSONObject put = new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude()).put("accuracyM", location.hasAccuracy() ? location.getAccuracy() : -1.0d).put("timestampMs", location.getTime());
            if (location.hasAltitude()) {
                put.put("altitudeM", location.getAltitude());
            }
            if (location.hasBearing()) {
                put.put("headingDeg", location.getBearing());
            }
            if (location.hasSpeed()) {
                put.put("speedMps", location.getSpeed());
            }
            return put;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static Object createProxy(Class cls, InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }
        return cls.cast(Proxy.newProxyInstance(WebShellUtils.class.getClassLoader(), new Class[]{cls}, invocationHandler));
    }

    public static int checkPermission(Context context, String str) {
        if (str == null) {
            throw new NullPointerException("permission must be non-null");
        }
        if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", str)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        return context.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static final void closeWithSuppressed(Closeable closeable, Throwable th) {
        try {
            try {
                closeable.close();
            } catch (Throwable th2) {
                if (th != th2) {
                    th.addSuppressed(th2);
                }
            }
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    public static int coerceIn(int i, int i2, int i3) {
        if (i2 <= i3) {
            if (i < i2) {
                return i2;
            }
            return i > i3 ? i3 : i;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + i3 + " is less than minimum " + i2 + ".");
    }

    public static final boolean charsEqual(char c, char c2, boolean z) {
        if (c == c2) {
            return true;
        }
        if (!z) {
            return false;
        }
        char upperCase = Character.toUpperCase(c);
        char upperCase2 = Character.toUpperCase(c2);
        char lowerCase = Character.toLowerCase(upperCase);
        char lowerCase2 = Character.toLowerCase(upperCase2);
        if (upperCase == upperCase2) {
            return true;
        }
        if (lowerCase == lowerCase2) {
            return true;
        }
        return false;
    }

    public static InvocationHandler getWebViewProviderFactory() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        ClassLoader classLoader;
        if (Build.VERSION.SDK_INT >= 28) {
            classLoader = WebView.getWebViewClassLoader();
        } else {
            Object obj;
            try {
                Method declaredMethod = WebView.class.getDeclaredMethod("getFactory", new Class[0]);
                declaredMethod.setAccessible(true);
                obj = declaredMethod.invoke(null, new Object[0]);
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            classLoader = obj.getClass().getClassLoader();
        }
        return (InvocationHandler) Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, classLoader).getDeclaredMethod("createWebViewProviderFactory", new Class[0]).invoke(null, new Object[0]);
    }

    /** The support-library features the installed WebView provider offers; null when there is no provider. */
    public static String[] getWebViewProviderFeatures() {
        try {
            return (String[]) callBoundary(getWebViewProviderFactory(), "WebViewProviderFactoryBoundaryInterface", "getSupportedFeatures", new Class[0], new Object[0]);
        } catch (Throwable th) {
            return null;
        }
    }

    /** Calls a method of the WebView provider's support-library boundary object {@code target}. */
    public static Object callBoundary(InvocationHandler target, String boundaryInterface, String method, Class[] types, Object[] args) {
        try {
            Class cls = Class.forName("org.chromium.support_lib_boundary." + boundaryInterface, false, target.getClass().getClassLoader());
            return target.invoke(null, cls.getMethod(method, types), args);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable th) {
            throw new RuntimeException(th);
        }
    }

    public static final Class toWrapperClass(KClass typeRef) {
        ClassBasedDeclarationContainer classHandle = (ClassBasedDeclarationContainer) typeRef;
        Class cls = classHandle.getJClass();
        if (cls.isPrimitive()) {
            String name2 = cls.getName();
            switch (name2.hashCode()) {
                case -1325958191:
                    if (name2.equals("double")) {
                        cls = Double.class;
                        break;
                    }
                    break;
                case 104431:
                    if (name2.equals("int")) {
                        cls = Integer.class;
                        break;
                    }
                    break;
                case 3039496:
                    if (name2.equals("byte")) {
                        cls = Byte.class;
                        break;
                    }
                    break;
                case 3052374:
                    if (name2.equals("char")) {
                        cls = Character.class;
                        break;
                    }
                    break;
                case 3327612:
                    if (name2.equals("long")) {
                        cls = Long.class;
                        break;
                    }
                    break;
                case 3625364:
                    if (name2.equals("void")) {
                        cls = Void.class;
                        break;
                    }
                    break;
                case 64711720:
                    if (name2.equals("boolean")) {
                        cls = Boolean.class;
                        break;
                    }
                    break;
                case 97526364:
                    if (name2.equals("float")) {
                        cls = Float.class;
                        break;
                    }
                    break;
                case 109413500:
                    if (name2.equals("short")) {
                        cls = Short.class;
                        break;
                    }
                    break;
            }
        }
        return cls;
    }

    public static String findCustomTabsPackage(MainActivity mainActivity) {
        PackageManager packageManager = mainActivity.getPackageManager();
        ArrayList<String> arrayList = new ArrayList<>();
        ResolveInfo resolveActivity = packageManager.resolveActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://")), 0);
        if (resolveActivity != null) {
            String str = resolveActivity.activityInfo.packageName;
            ArrayList<String> arrayList2 = new ArrayList<>(arrayList.size() + 1);
            arrayList = arrayList2;
            arrayList2.add(str);
        }
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        for (String str2 : arrayList) {
            intent.setPackage(str2);
            if (packageManager.resolveService(intent, 0) != null) {
                return str2;
            }
        }
        if (Build.VERSION.SDK_INT >= 30) {
            Log.w("CustomTabsClient", "Unable to find any Custom Tabs packages, you may need to add a <queries> element to your manifest. See the docs for CustomTabsClient#getPackageName.");
        }
        return null;
    }

    public static boolean isTraceEnabled() {
        if (Build.VERSION.SDK_INT >= 29) {
            return Trace.isEnabled();
        }
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            boolean booleanValue = ((Boolean) isTagEnabledMethod.invoke(null, Long.valueOf(traceTagApp))).booleanValue();
            return booleanValue;
        } catch (Exception e) {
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

    public static boolean isFeatureSupported(String str) {
        // Reading the field initialises the registry class.
        g0.b_2 featureRegistry = g0.m_2.b;
        Collection unmodifiableSet = Collections.unmodifiableSet(g0.b_2.ALL);
        HashSet hashSet = new HashSet();
        for (Object next : unmodifiableSet) {
            g0.b_2 feature = (g0.b_2) next;
            if (feature.name.equals(str)) {
                hashSet.add(next);
            }
        }
        if (!hashSet.isEmpty()) {
            Iterator it = hashSet.iterator();
            g0.b_2 featureInfo;
            do {
                if (!it.hasNext()) {
                    return false;
                }
                g0.b_2 feature2 = (g0.b_2) it.next();
                featureInfo = feature2;
            } while (!featureInfo.a() && !featureInfo.b());
            return true;
        }
        throw new RuntimeException("Unknown feature ".concat(str));
    }

    public static List singletonListOf(Object obj) {
        List singletonList = Collections.singletonList(obj);
        return singletonList;
    }

    public static ShellConfig loadAppConfig(MainActivity mainActivity) {
        try {
            String readAll;
            try {
                InputStream open = mainActivity.getAssets().open("app-config.json");
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open, Charsets.UTF_8), 8192);
                try {
                    readAll = readAll(bufferedReader);
                } catch (Throwable th) {
                    closeWithSuppressed(bufferedReader, th);
                    throw th;
                }
                bufferedReader.close();
            } catch (IOException unused2) {
                throw new AppConfigException("The app configuration is missing.", 0);
            }
            JSONObject jSONObject;
            try {
                jSONObject = new JSONObject(readAll);
            } catch (JSONException unused) {
                throw new AppConfigException("The app configuration is not valid JSON.", 0);
            }
            String stringOrNull = getStringOrNull("schema", jSONObject);
            if (!Intrinsics.areEqual(stringOrNull, "selterex.appshell.config.v1")) {
                throw new AppConfigException((stringOrNull == null || stringOrNull.length() == 0) ? "The app configuration does not declare a schema." : "This app was packaged for a newer version of the shell (configuration schema \"" + stringOrNull + "\"). Please update the app.");
            }
            String obj = "remote";
            String stringOrNull2 = getStringOrNull("mode", jSONObject);
            if (stringOrNull2 != null) {
                obj = stringOrNull2;
            }
            ContentSource contentSource = ContentSource.BUNDLED;
            ContentSource contentSource2 = ContentSource.REMOTE;
            ContentSource mode;
            if (obj.equals("remote")) {
                mode = contentSource2;
            } else if (obj.equals("bundled")) {
                mode = contentSource;
            } else {
                throw new AppConfigException("Unsupported mode \"" + obj + "\".");
            }
            String str3 = "https://appassets.androidplatform.net/index.html";
            String str4;
            if (mode == contentSource2) {
                String stringOrNull3 = getStringOrNull("url", jSONObject);
                String obj2 = stringOrNull3 != null ? StringsKt.trim(stringOrNull3).toString() : "";
                Uri parse = Uri.parse(obj2);
                boolean httpsUrl = false;
                if (obj2.length() != 0) {
                    String scheme = parse.getScheme();
                    String lowerScheme = null;
                    if (scheme != null) {
                        lowerScheme = scheme.toLowerCase(Locale.ROOT);
                    }
                    if (Intrinsics.areEqual(lowerScheme, "https")) {
                        String host = parse.getHost();
                        httpsUrl = host != null && host.length() != 0;
                    }
                }
                if (!httpsUrl) {
                    throw new AppConfigException("The app URL must be an https:// address.", 0);
                }
                str4 = obj2;
            } else if (mode == contentSource) {
                String stringOrNull4 = getStringOrNull("url", jSONObject);
                String obj3 = stringOrNull4 != null ? StringsKt.trim(stringOrNull4).toString() : null;
                if (obj3 != null && !obj3.startsWith("https://appassets.androidplatform.net")) {
                    obj3 = null;
                }
                str4 = obj3 != null ? obj3 : str3;
            } else {
                throw new NoWhenBranchMatchedException();
            }
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            JSONArray optJSONArray = jSONObject.optJSONArray("allowedOrigins");
            if (optJSONArray != null) {
                int length = optJSONArray.length();
                int i = 0;
                while (i < length) {
                    String normalizeOrigin = normalizeOrigin(optJSONArray.optString(i, ""));
                    if (normalizeOrigin != null) {
                        linkedHashSet.add(normalizeOrigin);
                    }
                    i++;
                }
            }
            String normalizeOrigin2 = normalizeOrigin(str4);
            if (normalizeOrigin2 != null) {
                linkedHashSet.add(normalizeOrigin2);
            }
            if (mode == contentSource) {
                String normalizeOrigin3 = normalizeOrigin("https://appassets.androidplatform.net");
                if (normalizeOrigin3 != null) {
                    linkedHashSet.add(normalizeOrigin3);
                }
            }
            if (linkedHashSet.isEmpty()) {
                throw new AppConfigException("The app configuration allows no origins.", 0);
            }
            String str5 = "App";
            String stringOrNull5 = getStringOrNull("name", jSONObject);
            if (stringOrNull5 != null) {
                String obj5 = StringsKt.trim(stringOrNull5).toString();
                if (obj5 != null) {
                    if (!(obj5.length() > 0)) {
                        obj5 = null;
                    }
                    if (obj5 != null) {
                        str5 = obj5;
                    }
                }
            }
            JSONObject optJSONObject2 = jSONObject.optJSONObject("theme");
            int parseColor = parseColor(optJSONObject2 != null ? getStringOrNull("primary", optJSONObject2) : null, -15763858);
            int parseColor2 = parseColor(optJSONObject2 != null ? getStringOrNull("background", optJSONObject2) : null, Color.WHITE);
            ColorScheme colorScheme = ColorScheme.DARK;
            if (Intrinsics.areEqual(optJSONObject2 != null ? getStringOrNull("statusBar", optJSONObject2) : null, "light")) {
                colorScheme = ColorScheme.LIGHT;
            }
            String splashTitle = optJSONObject2 != null ? getStringOrNull("splashTitle", optJSONObject2) : null;
            String splashSubtitle = optJSONObject2 != null ? getStringOrNull("splashSubtitle", optJSONObject2) : null;
            WindowStyle windowStyle = new WindowStyle(parseColor, parseColor2, colorScheme, splashTitle != null ? StringsKt.take(StringsKt.trim(splashTitle).toString(), 80) : "", splashSubtitle != null ? StringsKt.take(StringsKt.trim(splashSubtitle).toString(), 160) : "");
            String stringOrNull6 = getStringOrNull("orientation", jSONObject);
            OrientationMode orientationMode = Intrinsics.areEqual(stringOrNull6, "portrait") ? OrientationMode.PORTRAIT : Intrinsics.areEqual(stringOrNull6, "landscape") ? OrientationMode.LANDSCAPE : OrientationMode.AUTO;
            String stringOrNull7 = getStringOrNull("externalLinks", jSONObject);
            ExternalOpenMode externalOpenMode = Intrinsics.areEqual(stringOrNull7, "browser") ? ExternalOpenMode.BROWSER : Intrinsics.areEqual(stringOrNull7, "inApp") ? ExternalOpenMode.IN_APP : ExternalOpenMode.CUSTOM_TABS;
            JSONObject optJSONObject3 = jSONObject.optJSONObject("features");
            boolean optBoolean = optJSONObject3 != null ? optJSONObject3.optBoolean("camera", false) : false;
            boolean optBoolean2 = optJSONObject3 != null ? optJSONObject3.optBoolean("microphone", false) : false;
            boolean optBoolean3 = optJSONObject3 != null ? optJSONObject3.optBoolean("geolocation", false) : false;
            boolean optBoolean4 = optJSONObject3 != null ? optJSONObject3.optBoolean("notifications", false) : false;
            boolean optBoolean5 = optJSONObject3 != null ? optJSONObject3.optBoolean("downloads", true) : true;
            boolean optBoolean6 = optJSONObject3 != null ? optJSONObject3.optBoolean("mediaAutoplay", false) : false;
            boolean optBoolean7 = optJSONObject3 != null ? optJSONObject3.optBoolean("haptics", true) : true;
            boolean optBoolean8 = optJSONObject3 != null ? optJSONObject3.optBoolean("allowCopy", false) : false;
            String obj7 = "legacy";
            if (optJSONObject3 != null) {
                String bridgeMode = getStringOrNull("bridge", optJSONObject3);
                if (bridgeMode != null) {
                    obj7 = bridgeMode;
                }
            }
            if (optJSONObject3 != null) {
                optJSONObject3.optBoolean("uiControl", false);
            }
            if (optJSONObject3 != null) {
                optJSONObject3.optBoolean("files", false);
            }
            if (optJSONObject3 != null) {
                optJSONObject3.optBoolean("clipboardRead", false);
            }
            FeatureFlags featureFlags2 = new FeatureFlags(optBoolean, optBoolean2, optBoolean3, optBoolean4, optBoolean5, optBoolean6, optBoolean7, optBoolean8, obj7);
            BridgeConfig bridgeConfig = null;
            JSONObject optJSONObject4 = jSONObject.optJSONObject("bridge");
            if (optJSONObject4 != null) {
                LinkedHashSet linkedHashSet2 = new LinkedHashSet();
                JSONArray optJSONArray2 = optJSONObject4.optJSONArray("namespaces");
                if (optJSONArray2 != null) {
                    int length2 = optJSONArray2.length();
                    for (int i2 = 0; i2 < length2; i2++) {
                        Object opt = optJSONArray2.opt(i2);
                        String str7 = opt instanceof String ? (String) opt : null;
                        if (str7 != null) {
                            String obj9 = StringsKt.trim(str7).toString();
                            if (obj9 != null) {
                                if (!(obj9.length() > 0)) {
                                    obj9 = null;
                                }
                                if (obj9 != null) {
                                    linkedHashSet2.add(obj9);
                                }
                            }
                        }
                    }
                }
                if (!linkedHashSet2.isEmpty()) {
                    LinkedHashSet linkedHashSet3 = new LinkedHashSet();
                    JSONArray optJSONArray3 = optJSONObject4.optJSONArray("allowedOriginRules");
                    if (optJSONArray3 != null) {
                        int length3 = optJSONArray3.length();
                        for (int i3 = 0; i3 < length3; i3++) {
                            Object opt2 = optJSONArray3.opt(i3);
                            String str8 = opt2 instanceof String ? (String) opt2 : null;
                            if (str8 != null) {
                                String obj10 = StringsKt.trim(str8).toString();
                                if (obj10 != null) {
                                    if (!(obj10.length() > 0)) {
                                        obj10 = null;
                                    }
                                    if (obj10 != null) {
                                        linkedHashSet3.add(obj10);
                                    }
                                }
                            }
                        }
                    }
                    String str9 = "OpenAllyApp2Web";
                    String stringOrNull8 = getStringOrNull("namespace", optJSONObject4);
                    if (stringOrNull8 != null) {
                        String obj12 = StringsKt.trim(stringOrNull8).toString();
                        if (obj12 != null) {
                            if (!(obj12.length() > 0)) {
                                obj12 = null;
                            }
                            if (obj12 != null) {
                                str9 = obj12;
                            }
                        }
                    }
                    String str10 = str9;
                    optJSONObject4.optBoolean("topFrameOnly", true);
                    String str12 = "";
                    String stringOrNull9 = getStringOrNull("sdkVersion", optJSONObject4);
                    if (stringOrNull9 != null) {
                        str12 = StringsKt.trim(stringOrNull9).toString();
                    }
                    bridgeConfig = new BridgeConfig(str10, linkedHashSet2, linkedHashSet3, str12);
                }
            }
            JSONObject optJSONObject5 = jSONObject.optJSONObject("build");
            String buildId = optJSONObject5 != null ? getStringOrNull("buildId", optJSONObject5) : null;
            if (buildId == null) {
                buildId = "";
            }
            if (optJSONObject5 != null) {
                getStringOrNull("versionName", optJSONObject5);
            }
            if (optJSONObject5 != null) {
                optJSONObject5.optLong("versionCode", 0);
            }
            String appId = "";
            String stringOrNull10 = optJSONObject5 != null ? getStringOrNull("appId", optJSONObject5) : null;
            if (stringOrNull10 != null) {
                appId = stringOrNull10;
            }
            if (optJSONObject5 != null) {
                getStringOrNull("generator", optJSONObject5);
            }
            ResultLauncher resultLauncher = new ResultLauncher();
            resultLauncher.request = buildId;
            resultLauncher.owner = appId;
            return new ShellConfig(mode, str4, CollectionsKt.toList(linkedHashSet), str5, windowStyle, orientationMode, jSONObject.optBoolean("pullToRefresh", true), externalOpenMode, featureFlags2, bridgeConfig, resultLauncher);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public static String generateHexId() {
        byte[] bArr = new byte[16];
        SessionState.RANDOM.nextBytes(bArr);
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            byte b = bArr[i];
            sb.append("0123456789abcdef".charAt((b >>> 4) & 15));
            sb.append("0123456789abcdef".charAt(b & 15));
        }
        String sb2 = sb.toString();
        return sb2;
    }

    public static String originOf(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String lowerCase = scheme.toLowerCase(locale);
        boolean a = lowerCase.equals("https");
        String str = null;
        if (!a) {
            if (!lowerCase.equals("http")) {
                return null;
            }
        }
        String host = uri.getHost();
        if (host != null) {
            String lowerCase2 = host.toLowerCase(locale);
            if (lowerCase2.length() > 0) {
                str = lowerCase2;
            }
            if (str == null) {
                return null;
            }
            return lowerCase + "://" + str + ":" + (uri.getPort() > 0 ? uri.getPort() : lowerCase.equals("https") ? 443 : 80);
        }
        return null;
    }

    public static String normalizeOrigin(String str) {
        if (str == null || StringsKt.isBlank(str)) {
            return null;
        }
        Uri parse = Uri.parse(StringsKt.trim(str).toString());
        return originOf(parse);
    }

    public static boolean openExternalLink(MainActivity mainActivity, Uri uri, ExternalOpenMode externalOpenMode, int i) {
        Intent intent;
        String scheme = uri.getScheme();
        String str = null;
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        if (scheme != null) {
            switch (scheme.hashCode()) {
                case -1183762788:
                    if (scheme.equals("intent")) {
                        try {
                            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException unused) {
                            return false;
                        }
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        PlatformUtils.stripLaunchFlags(intent);
                        try {
                            mainActivity.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException | SecurityException unused2) {
                            String stringExtra = intent.getStringExtra("browser_fallback_url");
                            if (stringExtra == null) {
                                return false;
                            }
                            Uri parse = Uri.parse(stringExtra);
                            String scheme2 = parse.getScheme();
                            if (scheme2 != null) {
                                str = scheme2.toLowerCase(Locale.ROOT);
                            }
                            if (Intrinsics.areEqual(str, "http") || Intrinsics.areEqual(str, "https")) {
                                return openInCustomTabsOrBrowser(mainActivity, parse, externalOpenMode, i);
                            }
                            return false;
                        }
                    }
                    break;
                case 3213448:
                    if (scheme.equals("http")) {
                        return openInCustomTabsOrBrowser(mainActivity, uri, externalOpenMode, i);
                    }
                    break;
                case 99617003:
                    if (scheme.equals("https")) {
                        return openInCustomTabsOrBrowser(mainActivity, uri, externalOpenMode, i);
                    }
                    break;
            }
            intent = new Intent("android.intent.action.VIEW", uri);
            try {
                mainActivity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException unused3) {
                return false;
            }
        }
        return false;
    }

    public static boolean openInCustomTabsOrBrowser(MainActivity mainActivity, Uri uri, ExternalOpenMode externalOpenMode, int i) {
        if (externalOpenMode == ExternalOpenMode.CUSTOM_TABS) {
            String str = null;
            try {
                str = findCustomTabsPackage(mainActivity);
            } catch (RuntimeException unused) {
            }
            if (str != null) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Bundle bundle = new Bundle();
                bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", i | -16777216);
                intent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putBinder("android.support.customtabs.extra.SESSION", null);
                    intent.putExtras(bundle2);
                }
                intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                intent.putExtras(new Bundle());
                intent.putExtras(bundle);
                intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                int i2 = Build.VERSION.SDK_INT;
                String a = LocaleList.getAdjustedDefault().get(0).toLanguageTag();
                if (!TextUtils.isEmpty(a)) {
                    Bundle bundleExtra = intent.hasExtra("com.android.browser.headers") ? intent.getBundleExtra("com.android.browser.headers") : new Bundle();
                    if (!bundleExtra.containsKey("Accept-Language")) {
                        bundleExtra.putString("Accept-Language", a);
                        intent.putExtra("com.android.browser.headers", bundleExtra);
                    }
                }
                Bundle bundle3 = null;
                ActivityOptions a2;
                if (i2 >= 34) {
                    a2 = ActivityOptions.makeBasic();
                    a2.setShareIdentityEnabled(false);
                } else {
                    a2 = null;
                }
                if (a2 != null) {
                    bundle3 = a2.toBundle();
                }
                intent.setPackage(str);
                try {
                    intent.setData(uri);
                    mainActivity.startActivity(intent, bundle3);
                    return true;
                } catch (ActivityNotFoundException | SecurityException unused2) {
                }
            }
        }
        Intent addCategory = new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE");
        try {
            mainActivity.startActivity(addCategory);
            return true;
        } catch (ActivityNotFoundException | SecurityException unused3) {
            return false;
        }
    }

    public static Uri parseAllowedUri(String str) {
        String obj = StringsKt.trim(str).toString();
        if (obj.length() == 0) {
            return null;
        }
        Uri parse;
        try {
            parse = Uri.parse(obj);
        } catch (RuntimeException unused) {
            return null;
        }
        Set set = NavigationHandler.ALLOWED_SCHEMES;
        String scheme = parse.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase(Locale.ROOT);
        }
        if (CollectionsKt.contains(set, scheme)) {
            return parse;
        }
        return null;
    }

    public static int parseColor(String str, int i) throws IOException {
        if (str == null || StringsKt.isBlank(str)) {
            return i;
        }
        String obj = StringsKt.trim(str).toString();
        if (obj.startsWith("#")) {
            obj = obj.substring(1);
        }
        int length = obj.length();
        if (length != 3) {
            if (length != 6) {
                return i;
            }
        } else {
            // Expand the short form, e.g. "abc" becomes "aabbcc".
            ArrayList arrayList = new ArrayList(obj.length());
            for (int i2 = 0; i2 < obj.length(); i2++) {
                char charAt = obj.charAt(i2);
                arrayList.add("" + charAt + charAt);
            }
            obj = CollectionsKt.joinToString(arrayList, "", "", "", -1, "...", null);
        }
        try {
            return Color.parseColor("#" + obj);
        } catch (IllegalArgumentException unused) {
            return i;
        }
    }

    public static final String readAll(BufferedReader bufferedReader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        char[] cArr = new char[8192];
        int read = bufferedReader.read(cArr);
        while (read >= 0) {
            stringWriter.write(cArr, 0, read);
            read = bufferedReader.read(cArr);
        }
        String stringWriter2 = stringWriter.toString();
        return stringWriter2;
    }

    public Object createSession(Context context, Object obj) {
        return null;
    }

    public void configureWindow(Window window) {
    }

    public abstract Intent createIntent(Context context, Object obj);

    public abstract Object parseResult(Intent intent, int i);

    public abstract void applySystemBars(e0_2 statusBarStyle, e0_2 navigationBarStyle, Window window, View view, boolean z, boolean z2);

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
