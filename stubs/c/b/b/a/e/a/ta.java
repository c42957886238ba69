// Stand-in for the Google Mobile Ads adapter registry that MainActivity's SDK start creates.
package c.b.b.a.e.a;

import android.content.Context;
import android.util.Log;

public class ta {
    public static ta b;

    public void a(Context context, String appId) {
        Log.i("Ads", "adapters for " + appId);
    }
}
