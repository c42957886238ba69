// Stand-in for the Google Mobile Ads initialization listener.
package c.b.b.a.e.a;

import android.content.Context;

public class ao2 {

    public ao2(bo2 settingManager, Context context) {
    }
}
