// Stand-in for the Google Mobile Ads flag registry: the flag that MainActivity's SDK start reads.
package c.b.b.a.e.a;

import android.content.Context;

public class l0 {
    /** Whether the SDK's initialization functionality is available. */
    public static final b0<Boolean> a3 = new b0<>(true);

    public static void a(Context context) {
    }
}
