// Stand-in for the Google Mobile Ads SDK start: it logs the first start of the process and reaches no service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    private static boolean initialized;

    public static synchronized void initialize(Context context, String appId) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // Only logs; the real SDK starts its ad services.
        if (!initialized) {
            initialized = true;
            Log.i("Ads", "initialize " + appId);
        }
    }
}
