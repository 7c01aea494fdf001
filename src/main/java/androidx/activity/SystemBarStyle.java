// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import kotlin.jvm.functions.Function1;

/** SystemBarStyle: the scrims, the night mode it is fixed to (0 = auto) and how dark mode is detected. */
public final class SystemBarStyle {
    public final int lightScrim;
    public final int darkScrim;
    public final int nightMode;
    public final Function1 detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, int nightMode, Function1 detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = nightMode;
        this.detectDarkMode = detectDarkMode;
    }

    public final int getScrim(boolean isDark) {
        return isDark ? this.darkScrim : this.lightScrim;
    }

    /**
     * nightMode 0 returns 0, a fully transparent colour, and leaves contrast to the platform.
     * Other modes pick the scrim the same way getScrim does.
     */
    public final int getScrimWithEnforcedContrast(boolean isDark) {
        if (this.nightMode == 0) {
            return 0;
        }
        return isDark ? this.darkScrim : this.lightScrim;
    }
}
