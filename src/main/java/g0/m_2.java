// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package g0;

/** The WebView features the shell asks about. */
public final class m_2 {
    public static final b_2 b = new b_2("ALGORITHMIC_DARKENING", "ALGORITHMIC_DARKENING", 0);
    public static final b_2 c = new b_2("DOCUMENT_START_SCRIPT", "DOCUMENT_START_SCRIPT:1", 0);
    public static final b_2 d = new b_2("FORCE_DARK", "FORCE_DARK", 29);
    public static final b_2 e = new b_2("WEB_MESSAGE_LISTENER", "WEB_MESSAGE_LISTENER", 0);

    public static UnsupportedOperationException a() {
        return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    }
}
