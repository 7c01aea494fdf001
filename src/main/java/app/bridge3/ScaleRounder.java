package app.bridge3;

import kotlin.jvm.functions.Function1;

/** Converts a pixel value to density-independent units, rounding to the nearest whole unit. */
public final class ScaleRounder implements Function1 {
    public final float scale;

    public ScaleRounder(float scale) {
        this.scale = scale;
    }

    /**
     * A scale of zero or below returns the pixels unchanged. Example: 101 px at scale 2.0 gives
     * 51.
     */
    @Override
    public final Object invoke(Object value) {
        int pixels = (Integer) value;
        float scale = this.scale;
        return Integer.valueOf(!(scale <= 0.0f) ? (int) ((pixels / scale) + 0.5f) : pixels);
    }
}
