// Stands in for the cast device discovery: publishes the simulated device as a media route; selecting it starts the cast session.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

final class SimulatedRouteProvider extends MediaRouteProvider {

    private static final String ROUTE_ID = "simulated-cast-route";

    private final String castCategory;
    private final SessionManager sessionManager;
    private final SimulatedReceiver receiver;

    SimulatedRouteProvider(Context context, String castCategory, SessionManager sessionManager, SimulatedReceiver receiver) {
        super(context);
        this.castCategory = castCategory;
        this.sessionManager = sessionManager;
        this.receiver = receiver;
        // The route is published at once and stays whether or not discovery is asked for; real
        // cast discovery lists only devices found on the network.
        publish(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED);
    }

    private void publish(int connectionState) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(castCategory);
        filter.addCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK);
        // Volume handling is fixed, so the router's volume controls never reach the receiver,
        // unlike a real cast route, which takes volume changes.
        MediaRouteDescriptor route = new MediaRouteDescriptor.Builder(ROUTE_ID, receiver.getDevice().getFriendlyName())
                .setDescription(receiver.getDevice().getModelName())
                .addControlFilter(filter)
                .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                .setPlaybackStream(AudioManager.STREAM_MUSIC)
                .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                .setVolumeHandling(MediaRouter.RouteInfo.PLAYBACK_VOLUME_FIXED)
                .setConnectionState(connectionState)
                .setEnabled(true)
                .build();
        setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return ROUTE_ID.equals(routeId) ? new Controller() : null;
    }

    private final class Controller extends RouteController {

        @Override
        public void onSelect() {
            publish(MediaRouter.RouteInfo.CONNECTION_STATE_CONNECTED);
            sessionManager.startSession(receiver);
        }

        @Override
        public void onUnselect(int reason) {
            publish(MediaRouter.RouteInfo.CONNECTION_STATE_DISCONNECTED);
            sessionManager.endCurrentSession(reason == MediaRouter.UNSELECT_REASON_STOPPED);
        }
    }
}
