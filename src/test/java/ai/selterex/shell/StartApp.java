/*
 * Starts MainActivity with whatever config AppConfigs holds by default and prints, without
 * asserting anything, what came up. It prints the loaded URL, the splash texts, the decoded
 * arguments of the error panel and whether each of the two JavaScript interfaces is attached.
 */
package ai.selterex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start: MainActivity under Robolectric with the shipped app-config.json, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.webView;
        // webView is null when the config is rejected, as StartupTest's bad-config case shows, so
        // null is printed rather than dereferenced.
        System.out.println("URL loaded: " + (webView == null ? "none (no WebView)" : shadowOf(webView).getLastLoadedUrl()));
        if (activity.launchOverlay != null && activity.launchOverlay.getParent() != null) {
            System.out.println("Splash: " + texts(activity.launchOverlay));
        }
        if (activity.errorPanel != null && activity.errorPanel.webView != null) {
            String url = shadowOf(activity.errorPanel.webView).getLastLoadedUrl();
            // The error panel's arguments travel URL-encoded after the '#' of its page URL, so
            // they are decoded for printing.
            System.out.println("Error panel: " + Uri.decode(url.substring(url.indexOf('#') + 1)));
        }
        if (webView != null) {
            for (String name : new String[] {"SelteRexShell", "OpenAllyApp2WebSync"}) {
                Object bridge = shadowOf(webView).getJavascriptInterface(name);
                System.out.println("JavaScript interface " + name + ": " + (bridge == null ? "not attached" : bridge.getClass().getName()));
            }
        }
    }

    /**
     * Walks the view tree depth first and quotes each TextView's text followed by a space; views
     * that are neither text nor groups add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "\"" + ((TextView) view).getText() + "\" ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
