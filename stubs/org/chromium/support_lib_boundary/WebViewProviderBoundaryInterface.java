// Stand-in for the WebView provider's support-library boundary (the device's WebView is not rebuilt); tests only.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

public interface WebViewProviderBoundaryInterface {
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);

    void removeWebMessageListener(String jsObjectName);

    InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOriginRules);
}
