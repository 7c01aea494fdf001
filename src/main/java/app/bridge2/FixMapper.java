/*
 * Kind-selected function object: kinds 0 and 1 only check that a FileEntry is non-null and return
 * Unit, kind 2 maps a Location fix to its accuracy, and any other kind returns a random positive
 * integer.
 */
package app.bridge2;

import android.location.Location;

import app.bridge3.FileEntry;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import kotlin.random.Random;

public final class FixMapper implements Function1 {
    public final int kind;

    public FixMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((FileEntry) value, "it");
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter((FileEntry) value, "it");
                return Unit.INSTANCE;
            case 2:
                Location fix = (Location) value;
                Intrinsics.checkNotNullParameter(fix, "fix");
                // Returns null when the fix carries no accuracy, so a consumer must treat null as
                // unknown rather than zero.
                return fix.hasAccuracy() ? Float.valueOf(fix.getAccuracy()) : null;
            default:
                Intrinsics.checkNotNullParameter(value, "it");
                // nextInt gives 0 to 2147418111, so adding 65536 yields 65536 up to
                // Integer.MAX_VALUE with no overflow.
                return Integer.valueOf(Random.Default.nextInt(2147418112) + 65536);
        }
    }
}
