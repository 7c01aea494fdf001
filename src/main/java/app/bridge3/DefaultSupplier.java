package app.bridge3;

public final class DefaultSupplier implements o0.a_2 {
    @Override
    public final Object a() {
        h0.f unit = h0.f.c;
        return unit;
    }
}
