package app.bridge2;

import android.location.Location;

import storage.FileEntry;

import core.Unit;

import runtime.Intrinsics;

import functions.Function1;

import random.RequestIds;

public final class FixMapper implements Function1 {
    public final int kind;

    public FixMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Intrinsics.checkParameter((FileEntry) obj, "it");
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkParameter((FileEntry) obj, "it");
                return Unit.INSTANCE;
            case 2:
                Location fix = (Location) obj;
                Intrinsics.checkParameter(fix, "fix");
                return fix.hasAccuracy() ? Float.valueOf(fix.getAccuracy()) : null;
            default:
                Intrinsics.checkParameter(obj, "it");
                return Integer.valueOf(RequestIds.generator.next() + 65536);
        }
    }
}
