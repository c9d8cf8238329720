// Stands in for the push messaging SDK's entry point: the token is made once on the device and kept there.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    /**
     * The same token is handed out until the app's data is cleared. Without an application to
     * keep it in, the task fails.
     */
    public Task<String> getToken() {
        Context application = currentApplication();
        if (application == null) {
            return Tasks.forException(new IllegalStateException("No application to keep the token in"));
        }
        synchronized (FirebaseMessaging.class) {
            SharedPreferences preferences = application.getSharedPreferences("push_messaging", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString("token", token).apply();
            }
            return Tasks.forResult(token);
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
