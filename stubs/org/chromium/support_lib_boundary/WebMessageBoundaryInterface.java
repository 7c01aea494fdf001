// Stand-in for the WebView provider's support-library boundary (the device's WebView is not rebuilt); tests only.
package org.chromium.support_lib_boundary;

public interface WebMessageBoundaryInterface {
    String getData();
}
