// Stands in for the crash reporting SDK's entry point: the collection opt-in is kept on the device; nothing is sent.
package com.google.firebase.crashlytics;

import android.content.Context;

public class FirebaseCrashlytics {

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return new FirebaseCrashlytics();
    }

    /**
     * The choice outlives the process, as the real client's does. Without an application to keep
     * it in, it is dropped.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        Context application = currentApplication();
        if (application != null) {
            application.getSharedPreferences("crash_reporting_settings", Context.MODE_PRIVATE)
                    .edit().putBoolean("collection_enabled", enabled).apply();
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
