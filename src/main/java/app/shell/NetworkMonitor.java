/*
 * Reacts to default-network changes through a callback that runs off the main thread. When a
 * network becomes available and a reload is pending, it posts itself to the main looper, so run
 * invokes the reload action there. On both available and lost it calls the current listener
 * directly on the callback's thread. reloadPending and listener are volatile so that thread sees
 * their latest values.
 */
package app.shell;

import ai.selterex.shell.MainActivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;

/**
 * Watches the default network: reloads a page whose main-frame load failed once the network is back,
 * and tells the bridge's network stream about changes.
 */
public final class NetworkMonitor implements Runnable {
    public final MainActivityAction reload;
    public final Handler mainHandler;
    public final ConnectivityManager connectivityManager;
    public final ConnectivityManager.NetworkCallback callback;
    public boolean registered;
    public volatile boolean reloadPending;
    public volatile Function0 listener;

    public NetworkMonitor(MainActivity activity, MainActivityAction reload) {
        this.reload = reload;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // reloadPending is only read here, not cleared, and run only invokes the reload
                // action.
                if (NetworkMonitor.this.reloadPending) {
                    NetworkMonitor.this.mainHandler.post(NetworkMonitor.this);
                }
                notifyListener();
            }

            @Override
            public void onLost(Network network) {
                notifyListener();
            }
        };
    }

    /**
     * Copying listener into a local means a concurrent assignment of null between the check and
     * the call cannot cause a null dereference.
     */
    public final void notifyListener() {
        Function0 listener = this.listener;
        if (listener != null) {
            listener.invoke();
        }
    }

    @Override
    public final void run() {
        this.reload.invoke();
    }
}
