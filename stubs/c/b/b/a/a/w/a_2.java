// Stand-in for the Google Mobile Ads logger: writes to the Android log.
package c.b.b.a.a.w;

import android.util.Log;

public class a_2 {

    public static void c3(String message) {
        Log.w("Ads", message);
    }

    public static void O2(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
