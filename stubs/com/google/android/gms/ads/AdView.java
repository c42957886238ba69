// Stand-in for the Google Mobile Ads banner view: a View that logs each ad request it is asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs here; the real AdView fetches an ad.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "loadAd " + adRequest);
    }
}
