// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package androidx.activity;

import android.app.Activity;
import android.os.Build;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.shell.BackPressController;
import app.shell.ResultLauncher;

import java.util.ListIterator;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;

/** OnBackPressedDispatcher: the last enabled callback handles back, else the fallback runs. */
public final class OnBackPressedDispatcher {
    /**
     * Runs when no controller handles a press; ComponentActivity passes an action that calls the
     * plain Activity back behaviour.
     */
    public final Function0 fallbackOnBackPressed;
    /**
     * Controllers in the order they were added; every scan runs from the tail, so the newest
     * enabled controller has priority.
     */
    public final ArrayDeque onBackPressedCallbacks = new ArrayDeque();
    /**
     * Owner of a predictive back gesture: set at gesture start, cleared on cancel or press. It
     * stays null during a gesture that started with nothing enabled.
     */
    public BackPressController inProgressCallback;
    public OnBackInvokedCallback onBackInvokedCallback;
    public OnBackInvokedDispatcher invokedDispatcher;
    /**
     * The result of the last scan, compared in updateEnabledCallbacks so the platform callback
     * changes only when enablement flips.
     */
    public boolean hasEnabledCallbacks;
    /**
     * Tracks the platform registration so register and unregister each run once per state change,
     * never twice in a row.
     */
    public boolean backInvokedCallbackRegistered;

    /**
     * API 34 gets the animation callback wired to start, progress, press and cancel, and API 33
     * gets the invoke-only callback. Older levels keep it null, so updateBackInvokedCallbackState
     * does nothing there.
     */
    public OnBackPressedDispatcher(Function0 fallback) {
        this.fallbackOnBackPressed = fallback;
        if (Build.VERSION.SDK_INT >= 34) {
            this.onBackInvokedCallback = new BackAnimationCallback(new BackEventAction(this, 0), new BackEventAction(this, 1), new BackAction(this, 0), new BackAction(this, 1));
        } else if (Build.VERSION.SDK_INT >= 33) {
            this.onBackInvokedCallback = new BackInvokedCallback(new BackAction(this, 2));
        }
    }

    /**
     * Ignores controllers added after the owner is destroyed. backCallback is set to an
     * EnabledChangedCallback, which reruns updateEnabledCallbacks when invoked.
     */
    public final void addCallback(Activity owner, BackPressController callback) {
        if (owner.isDestroyed()) {
            return;
        }
        this.onBackPressedCallbacks.add(callback);
        callback.listeners.add(new ResultLauncher(callback, this));
        // Recomputes right after adding, so an already enabled controller registers the platform
        // callback at once.
        updateEnabledCallbacks();
        callback.backCallback = new EnabledChangedCallback(this);
    }

    public final BackPressController lastEnabled() {
        ListIterator listIterator = this.onBackPressedCallbacks.listIterator(this.onBackPressedCallbacks.size());
        while (listIterator.hasPrevious()) {
            BackPressController callback = (BackPressController) listIterator.previous();
            if (callback.enabled) {
                return callback;
            }
        }
        return null;
    }

    public final void onBackCancelled() {
        this.inProgressCallback = null;
    }

    /**
     * A gesture owner chosen at start takes priority over a fresh scan. It is cleared before the
     * handler runs, so the next press starts with no owner. The fallback runs only when neither
     * source yields a controller.
     */
    public final void onBackPressed() {
        BackPressController callback = this.inProgressCallback;
        if (callback == null) {
            callback = lastEnabled();
        }
        this.inProgressCallback = null;
        if (callback != null) {
            callback.handleOnBackPressed();
            return;
        }
        this.fallbackOnBackPressed.invoke();
    }

    public final void updateEnabledCallbacks() {
        boolean hadEnabledCallbacks = this.hasEnabledCallbacks;
        boolean hasEnabledCallbacks = lastEnabled() != null;
        this.hasEnabledCallbacks = hasEnabledCallbacks;
        // Platform registration exists from API 33. For example, the first controller to become
        // enabled flips the flag from false to true and registers; disabling the last one flips it
        // back and unregisters.
        if (hasEnabledCallbacks != hadEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            updateBackInvokedCallbackState(hasEnabledCallbacks);
        }
    }

    /**
     * Does nothing until both the platform dispatcher, set by ComponentActivity from API 33, and a
     * callback exist. Priority 0 is the platform's default priority.
     */
    public final void updateBackInvokedCallbackState(boolean shouldBeRegistered) {
        OnBackInvokedDispatcher dispatcher = this.invokedDispatcher;
        OnBackInvokedCallback callback = this.onBackInvokedCallback;
        if (dispatcher == null || callback == null) {
            return;
        }
        if (shouldBeRegistered && !this.backInvokedCallbackRegistered) {
            dispatcher.registerOnBackInvokedCallback(0, callback);
            this.backInvokedCallbackRegistered = true;
        } else if (!shouldBeRegistered && this.backInvokedCallbackRegistered) {
            dispatcher.unregisterOnBackInvokedCallback(callback);
            this.backInvokedCallbackRegistered = false;
        }
    }
}
