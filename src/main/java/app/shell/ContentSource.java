package app.shell;

/** Where the WebView content comes from: a remote site or bundled content. */
public enum ContentSource {
  REMOTE,
  BUNDLED
}
