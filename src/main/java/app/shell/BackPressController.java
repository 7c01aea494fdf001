package app.shell;

import ai.selterex.shell.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back-press state for {@link MainActivity}: a callback, an enabled flag and a listener list.
 */
public final class BackPressController {

    public final MainActivity activity;
    public androidx.activity.a0_2 backCallback;
    public boolean enabled;
    public final CopyOnWriteArrayList listeners;

    public BackPressController(MainActivity activity) {
        this.activity = activity;
        this.enabled = false;
        this.listeners = new CopyOnWriteArrayList();
    }

}
