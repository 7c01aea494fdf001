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
public final class b0_2 {
    public final Function0 a;
    public final ArrayDeque b = new ArrayDeque();
    public BackPressController c;
    public OnBackInvokedCallback e;
    public OnBackInvokedDispatcher f;
    public boolean g;
    public boolean h;

    public b0_2(Function0 fallback) {
        this.a = fallback;
        if (Build.VERSION.SDK_INT >= 34) {
            this.e = new y_2(new w_2(this, 0), new w_2(this, 1), new x_2(this, 0), new x_2(this, 1));
        } else if (Build.VERSION.SDK_INT >= 33) {
            this.e = new z_2(new x_2(this, 2));
        }
    }

    public final void a(Activity owner, BackPressController callback) {
        if (owner.isDestroyed()) {
            return;
        }
        this.b.add(callback);
        callback.listeners.add(new ResultLauncher(callback, this));
        d();
        callback.backCallback = new a0_2(this);
    }

    public final BackPressController lastEnabled() {
        ListIterator listIterator = this.b.listIterator(this.b.size());
        while (listIterator.hasPrevious()) {
            BackPressController callback = (BackPressController) listIterator.previous();
            if (callback.enabled) {
                return callback;
            }
        }
        return null;
    }

    public final void b() {
        this.c = null;
    }

    public final void c() {
        BackPressController callback = this.c;
        if (callback == null) {
            callback = lastEnabled();
        }
        this.c = null;
        if (callback != null) {
            callback.handleOnBackPressed();
            return;
        }
        this.a.invoke();
    }

    public final void d() {
        boolean hadEnabledCallbacks = this.g;
        boolean hasEnabledCallbacks = lastEnabled() != null;
        this.g = hasEnabledCallbacks;
        if (hasEnabledCallbacks != hadEnabledCallbacks && Build.VERSION.SDK_INT >= 33) {
            e(hasEnabledCallbacks);
        }
    }

    public final void e(boolean shouldBeRegistered) {
        OnBackInvokedDispatcher dispatcher = this.f;
        OnBackInvokedCallback callback = this.e;
        if (dispatcher == null || callback == null) {
            return;
        }
        if (shouldBeRegistered && !this.h) {
            dispatcher.registerOnBackInvokedCallback(0, callback);
            this.h = true;
        } else if (!shouldBeRegistered && this.h) {
            dispatcher.unregisterOnBackInvokedCallback(callback);
            this.h = false;
        }
    }
}
