// Stand-in: own code for the part of androidx.activity that this app calls (the library is not served here).
package g;

import android.content.Intent;

/** ActivityResult: the result code and the data intent. */
public final class a_2 {
    public final int a;
    public final Intent b;

    public a_2(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }
}
