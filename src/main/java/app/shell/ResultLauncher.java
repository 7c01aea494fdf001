/*
 * Holds two untyped references whose meaning depends on the method called. cancel treats request
 * as a BackPressController and owner as an OnBackPressedDispatcher. launch treats owner as an
 * ActivityResultLauncher and request as the single pending launch.
 */
package app.shell;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultLauncher;

import app.device.LaunchSupport;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ResultLauncher {
  public Object request;
  public Object owner;

  public ResultLauncher(Object request, Object owner) {
    this.request = request;
    this.owner = owner;
  }

  public ResultLauncher() {}

  public void cancel() {
    OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) owner;
    // Unregisters the controller from the dispatcher and clears it as the in-progress callback. It
    // then drops this handle from the controller's listeners, runs the back callback and clears
    // it, so this path runs the callback only once.
    dispatcher.onBackPressedCallbacks.remove((BackPressController) request);
    if (Intrinsics.areEqual(dispatcher.inProgressCallback, request)) {
      ((BackPressController) request).getClass();
      dispatcher.inProgressCallback = null;
    }
    ((BackPressController) request).listeners.remove(this);
    Function0 cancelCallback = ((BackPressController) request).backCallback;
    if (cancelCallback != null) {
      cancelCallback.invoke();
    }
    ((BackPressController) request).backCallback = null;
  }

  public boolean launch(Intent intent, ResultLauncher resultLauncher, Function2 activityResultCallback) {
    // Only one launch may be pending at a time, and a call made while request is set returns
    // false.
    if (this.request != null) {
      return false;
    }
    this.request = new ResultLauncher(resultLauncher, activityResultCallback);
    try {
      ((ActivityResultLauncher) owner).launch(intent);
      return true;
    } catch (ActivityNotFoundException | IllegalStateException e) {
      // If no activity handles the intent, or the launcher is in the wrong state, the slot is
      // freed so a later launch can proceed.
      this.request = null;
      LaunchSupport.discard(resultLauncher);
      return false;
    }
  }
}
