// Stand-in for the WebView provider's support-library side (the device's WebView is not rebuilt); tests only.
package org.chromium.support_lib_glue;

import android.webkit.WebView;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * The provider's entry point. It reports the features a test gives it and keeps, per WebView, the web-message
 * listeners and document-start scripts registered with their origin rules, dropping them on remove. Delivering a
 * page's message is the host's part: a test calls the kept listener.
 */
public final class SupportLibReflectionUtil {
    public static final Set<String> features = new HashSet<>();
    public static final Map<WebView, Provider> webViews = new WeakHashMap<>();

    public static InvocationHandler createWebViewProviderFactory() {
        return boundary(new WebViewProviderFactoryBoundaryInterface() {
            public String[] getSupportedFeatures() {
                return features.toArray(new String[0]);
            }

            public InvocationHandler createWebView(WebView webView) {
                return boundary(webViews.computeIfAbsent(webView, view -> new Provider()));
            }
        });
    }

    /** A boundary object: each call goes to the delegate's method of the same name and parameters. */
    static InvocationHandler boundary(Object delegate) {
        return (proxy, method, args) -> {
            try {
                return delegate.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(delegate, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
    }

    /** One WebView's registrations. */
    public static final class Provider implements WebViewProviderBoundaryInterface {
        public final List<Registration> listeners = new ArrayList<>();
        public final List<Registration> scripts = new ArrayList<>();

        public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener) {
            listeners.add(new Registration(jsObjectName, allowedOriginRules, listener, listeners));
        }

        public void removeWebMessageListener(String jsObjectName) {
            listeners.removeIf(registration -> registration.name.equals(jsObjectName));
        }

        public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules) {
            Registration registration = new Registration(script, allowedOriginRules, null, scripts);
            scripts.add(registration);
            return boundary(registration);
        }
    }

    /** A listener (by its JavaScript object name) or a document-start script, with its origin rules. */
    public static final class Registration implements ScriptHandlerBoundaryInterface {
        public final String name;
        public final List<String> originRules;
        public final InvocationHandler listener;
        final List<Registration> owner;

        Registration(String name, String[] originRules, InvocationHandler listener, List<Registration> owner) {
            this.name = name;
            this.originRules = Arrays.asList(originRules);
            this.listener = listener;
            this.owner = owner;
        }

        public void remove() {
            owner.remove(this);
        }
    }
}
