// Stand-in: own code for the part of androidx.webkit that this app calls (the library is not served here).
package f0;

/** Serves https://appassets.androidplatform.net/ from the handler's assets (http is not served). */
public final class c_2 {
    public final String a = "appassets.androidplatform.net";
    public final String b = "/";
    public final d.a_2 c;

    public c_2(d.a_2 handler) {
        this.c = handler;
    }
}
