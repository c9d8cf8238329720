// Stands in for the cast framework's CastSession: the session with the simulated cast device (volume, media client, message channels).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CastSession extends Session {

    private final SimulatedReceiver receiver;
    private final RemoteMediaClient remoteMediaClient;
    private final Map<String, Cast.MessageReceivedCallback> messageCallbacks = new HashMap<>();

    CastSession(String sessionId, SimulatedReceiver receiver) {
        super(sessionId);
        this.receiver = receiver;
        remoteMediaClient = new RemoteMediaClient(this);
        // The media client listens on its own namespace until the app puts another callback there.
        messageCallbacks.put(remoteMediaClient.getNamespace(), remoteMediaClient);
    }

    void start() {
        receiver.connect(this);
        setConnected(true);
    }

    void end(boolean stopCasting) {
        setConnected(false);
        receiver.disconnect(this, stopCasting);
    }

    public CastDevice getCastDevice() {
        return receiver.getDevice();
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    public double getVolume() {
        if (!isConnected()) throw new IllegalStateException("Not connected to a device");
        return receiver.getVolume();
    }

    public void setVolume(double volume) throws IOException {
        if (!isConnected()) throw new IllegalStateException("Not connected to a device");
        if (Double.isInfinite(volume) || Double.isNaN(volume)) throw new IllegalArgumentException("Volume cannot be " + volume);
        receiver.setVolume(volume);
    }

    /** One callback per namespace; a later one replaces the earlier. */
    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (namespace == null || namespace.isEmpty()) throw new IllegalArgumentException("Channel namespace cannot be null or empty");
        if (callback == null) {
            messageCallbacks.remove(namespace);
        } else {
            messageCallbacks.put(namespace, callback);
        }
    }

    /** Sends a message to the device on a namespace; the result tells whether the device took it. */
    public PendingResult<Status> sendMessage(String namespace, String message) {
        BasePendingResult<Status> result = new BasePendingResult<Status>() {
            @Override
            protected Status createFailedResult(Status status) {
                return status;
            }
        };
        if (!isConnected() || !receiver.receive(this, namespace, message)) {
            result.setResult(Status.RESULT_DEAD_CLIENT);
        } else {
            result.setResult(Status.RESULT_SUCCESS);
        }
        return result;
    }

    /** A message from the device, handed to the callback listening on its namespace. */
    void onMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = messageCallbacks.get(namespace);
        if (isConnected() && callback != null) {
            callback.onMessageReceived(getCastDevice(), namespace, message);
        }
    }
}
