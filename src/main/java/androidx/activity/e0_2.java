// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import kotlin.jvm.functions.Function1;

/** SystemBarStyle: the scrims, the night mode it is fixed to (0 = auto) and how dark mode is detected. */
public final class e0_2 {
    public final int a;
    public final int b;
    public final int c;
    public final Function1 d;

    public e0_2(int lightScrim, int darkScrim, int nightMode, Function1 detectDarkMode) {
        this.a = lightScrim;
        this.b = darkScrim;
        this.c = nightMode;
        this.d = detectDarkMode;
    }

    public final int a(boolean isDark) {
        return isDark ? this.b : this.a;
    }

    public final int b(boolean isDark) {
        if (this.c == 0) {
            return 0;
        }
        return isDark ? this.b : this.a;
    }
}
