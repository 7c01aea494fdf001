package app.bridge;

import kotlin.collections.MapsKt;
import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Kind 1 holds a set; other kinds hold a staged map next to a published map snapshot.
 */
public final class CallRegistry {
    public final Serializable map;
    public volatile Object published;

    public CallRegistry(int kind) {
        switch (kind) {
            case 1:
                this.map = new CopyOnWriteArraySet();
                return;
            default:
                // Map kinds start with an empty published map, so it is never null for them. Kind
                // 1 leaves published null.
                this.published = MapsKt.emptyMap();
                this.map = new HashMap(16);
                return;
        }
    }
}
