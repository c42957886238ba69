// Stand-in for the Google Mobile Ads settings manager: the members that MainActivity's SDK start uses.
package c.b.b.a.e.a;

import android.content.Context;

public class bo2 {
    private static bo2 instance;

    public final Object b = new Object();
    public boolean d;
    public boolean e;
    public um2 c_4;
    public co2 h;

    public static synchronized bo2 c() {
        if (instance == null) {
            instance = new bo2();
        }
        return instance;
    }

    /** Connects to the ad service, here the local stand-in. */
    public void b(Context context) {
        if (c_4 == null) {
            c_4 = new um2();
        }
    }

    /** The SDK version. */
    public String a() {
        return "0.0.0";
    }
}
