// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.content.res.Configuration;
import android.content.res.Resources;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Tells EdgeToEdge.enable whether a system bar counts as dark, given the decor view's Resources.
 * FROM_RESOURCES reads the configuration, DARK always answers true and LIGHT always answers false.
 * The answer picks the scrim and the icon appearance.
 */
public final class DarkModeDetector extends Lambda implements Function1 {
    public static final DarkModeDetector FROM_RESOURCES = new DarkModeDetector(0);
    public static final DarkModeDetector DARK = new DarkModeDetector(1);
    public static final DarkModeDetector LIGHT = new DarkModeDetector(2);
    public final int kind;

    public DarkModeDetector(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object resources) {
        switch (this.kind) {
            case 0:
                // Masking uiMode keeps only the night bits, so other mode bits set alongside them
                // do not affect the comparison with UI_MODE_NIGHT_YES.
                return Boolean.valueOf((((Resources) resources).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
            case 1:
                return Boolean.TRUE;
            default:
                return Boolean.FALSE;
        }
    }
}
