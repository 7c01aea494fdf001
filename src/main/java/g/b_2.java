// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package g;

/** ActivityResultCallback. */
public interface b_2 {
    void a(Object result);
}
