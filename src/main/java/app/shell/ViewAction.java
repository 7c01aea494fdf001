package app.shell;

// Splash action: kind 0 dismisses the splash, any other kind removes it
// from its container.
public final class ViewAction implements Runnable {
  public final int kind;
  public final SplashView splash;

  public ViewAction(SplashView splash, int kind) {
    this.kind = kind;
    this.splash = splash;
  }

  @Override
  public void run() {
    // Kind 0 is SplashView.dismissAction. Kind 1 is the end action of the fade.
    switch (kind) {
      case 0:
        {
          splash.dismiss();
          break;
        }
      default:
        {
          splash.container.removeView(splash);
          break;
        }
    }
  }
}
