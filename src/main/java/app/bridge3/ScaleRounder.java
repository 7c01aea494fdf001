package app.bridge3;

/** Converts a pixel value to density-independent units, rounding to the nearest whole unit. */
public final class ScaleRounder implements o0.l_2 {
    public final float scale;

    public ScaleRounder(float scale) {
        this.scale = scale;
    }

    @Override
    public final Object b(Object obj) {
        int pixels = (Integer) obj;
        float scale = this.scale;
        return Integer.valueOf(!(scale <= 0.0f) ? (int) ((pixels / scale) + 0.5f) : pixels);
    }
}
