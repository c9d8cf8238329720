// Stands in for the cast framework's CastContext: reads the app's OptionsProvider from the manifest, publishes the simulated cast device as a media route and holds the SessionManager.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

public class CastContext {

    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private static CastContext instance;

    private final Context context;
    private final SessionManager sessionManager;
    private final MediaRouteSelector mergedSelector;
    private final SimulatedRouteProvider routeProvider;

    private CastContext(Context context, CastOptions options) {
        this.context = context;
        sessionManager = new SessionManager();
        String category = CATEGORY_CAST + "/" + options.getReceiverApplicationId();
        mergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        routeProvider = new SimulatedRouteProvider(context, category, sessionManager, SimulatedReceiver.getInstance());
        MediaRouter.getInstance(context).addProvider(routeProvider);
    }

    /** One instance per application; it must be first asked for on the main thread. */
    public static CastContext getSharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Must be called from the main thread.");
            }
            OptionsProvider provider = optionsProvider(appContext);
            // Only a test run starts a second application in one process: the media router still
            // bound to the first one is dropped (its first reset fails on the first application's
            // unregistered receiver, the second finishes), and the one device starts switched off.
            if (instance != null) {
                try {
                    MediaRouter.resetGlobalRouter();
                } catch (RuntimeException e) {
                    MediaRouter.resetGlobalRouter();
                }
                SimulatedReceiver.getInstance().reset();
            }
            instance = new CastContext(appContext, provider.getCastOptions(appContext));
        }
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mergedSelector;
    }

    private static OptionsProvider optionsProvider(Context context) {
        String className = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) className = metaData.getString(OPTIONS_PROVIDER_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read the application meta-data", e);
        }
        if (className == null) {
            throw new IllegalStateException("The fully qualified name of the implementation of OptionsProvider"
                    + " must be provided as a metadata in the AndroidManifest.xml with key " + OPTIONS_PROVIDER_KEY + ".");
        }
        try {
            return (OptionsProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to initialize CastContext.", e);
        }
    }
}
