package app.shell;

import android.content.ActivityNotFoundException;
import android.content.Intent;

public final class ResultLauncher {
  public Object request;
  public Object owner;

  public ResultLauncher(Object request, Object owner) {
    this.request = request;
    this.owner = owner;
  }

  public ResultLauncher() {}

  public void cancel() {
    androidx.activity.b0_2 dispatcher = (androidx.activity.b0_2) owner;
    dispatcher.b.remove((BackPressController) request);
    if (p0.c_2.a(dispatcher.c, request)) {
      ((BackPressController) request).getClass();
      dispatcher.c = null;
    }
    ((BackPressController) request).cancellables.remove(this);
    o0.a_2 cancelCallback = ((BackPressController) request).cancelCallback;
    if (cancelCallback != null) {
      cancelCallback.a();
    }
    ((BackPressController) request).cancelCallback = null;
  }

  public boolean launch(Intent intent, ResultLauncher resultLauncher, o0.p_2 activityResultCallback) {
    if ((ResultLauncher) this.request != null) {
      return false;
    }
    this.request = new ResultLauncher(resultLauncher, activityResultCallback);
    try {
      ((BridgeConfig) owner).startActivity(intent);
      return true;
    } catch (ActivityNotFoundException | IllegalStateException e) {
      this.request = null;
      d.a_2.a(resultLauncher);
      return false;
    }
  }
}
