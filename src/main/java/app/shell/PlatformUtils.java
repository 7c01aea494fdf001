package app.shell;

import android.content.Intent;
import android.os.VibrationEffect;
import android.webkit.WebSettings;

/**
 * Small wrappers around platform APIs.
 */
public abstract class PlatformUtils {

    /** Builds a waveform effect that plays once, without repeating. */
    public static VibrationEffect makeWaveform(long[] timings) {
        // Timings alternate off and on durations in milliseconds, starting with an off delay.
        return VibrationEffect.createWaveform(timings, -1);
    }

    /**
     * Removes every URI permission grant flag from an intent.
     */
    public static void stripUriGrantFlags(Intent intent) {
        // Removing all four grant flags keeps the intent from handing read, write, persistable or
        // prefix URI access to whichever app receives it.
        intent.removeFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
    }

    /** Enables the WebView safe-browsing feature. */
    public static void enableSafeBrowsing(WebSettings settings) {
        // This setter exists from API level 26 on.
        settings.setSafeBrowsingEnabled(true);
    }

}
