// Stand-in for Firebase Analytics: each logged event and its params go to the Android log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final Recorder a = new Recorder();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public static class Recorder {
        public void f(String origin, String name, Bundle params, boolean logOrigin, boolean logParams, Long timestamp) {
            Log.i("FirebaseAnalytics", name + " " + params);
        }
    }
}
