// Stands in for the analytics SDK's entry point: the collection opt-in is kept on the device and screens are only logged.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "analytics";
    private static final String COLLECTION_ENABLED = "collection_enabled";

    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences("analytics_settings", Context.MODE_PRIVATE);
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    /**
     * The choice outlives the process, as the real client's does. Collection is on until it is
     * turned off.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        preferences.edit().putBoolean(COLLECTION_ENABLED, enabled).apply();
    }

    /**
     * With collection on, the screen is written to the log instead of being sent anywhere.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (!preferences.getBoolean(COLLECTION_ENABLED, true)) {
            return;
        }
        String screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
        Log.d(TAG, "screen: " + screenName + " (" + screenClass + ")");
    }
}
