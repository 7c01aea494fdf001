/*
 * Handles the start of a predictive back gesture for the dispatcher. It is a one-argument Kotlin
 * function that the API 34 callback runs with the BackEvent. Kind 0 is the start hook: it chooses
 * which controller will own the gesture, and onBackPressed later uses that choice. The event
 * object is not examined here.
 */
package androidx.activity;

import java.util.ListIterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.shell.BackPressController;

public final class BackEventAction extends Lambda implements Function1 {
    public final int kind;
    public final OnBackPressedDispatcher dispatcher;

    public BackEventAction(OnBackPressedDispatcher dispatcher, int kind) {
        super(1);
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    @Override
    public final Object invoke(Object obj) {
        Object next;
        switch (this.kind) {
            case 0: {
                OnBackPressedDispatcher dispatcher = this.dispatcher;
                // Starting the iterator at size walks the deque backward from its last element, so
                // the most recently added enabled controller wins. This is the same order
                // lastEnabled uses.
                ListIterator listIterator = dispatcher.onBackPressedCallbacks.listIterator(dispatcher.onBackPressedCallbacks.size());
                do {
                    if (!listIterator.hasPrevious()) {
                        next = null;
                        break;
                    }
                    next = listIterator.previous();
                } while (!((BackPressController) next).enabled);
                BackPressController backPressController = (BackPressController) next;
                // A gesture already in progress is cancelled first, which only clears
                // inProgressCallback before it is replaced.
                if (dispatcher.inProgressCallback != null) {
                    dispatcher.onBackCancelled();
                }
                // onBackPressed prefers this stored controller over a fresh scan, so enabling
                // another controller mid-gesture does not change who handles the press. The stored
                // value may be null.
                dispatcher.inProgressCallback = backPressController;
                return Unit.INSTANCE;
            }
            default: {
                OnBackPressedDispatcher dispatcher = this.dispatcher;
                if (dispatcher.inProgressCallback == null) {
                    ListIterator listIterator2 = dispatcher.onBackPressedCallbacks.listIterator(dispatcher.onBackPressedCallbacks.size());
                    while (true) {
                        if (listIterator2.hasPrevious()) {
                            next = listIterator2.previous();
                            if (!((BackPressController) next).enabled) {
                                continue;
                            }
                        } else {
                            next = null;
                        }
                        BackPressController backPressController2 = (BackPressController) next;
                        break;
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
