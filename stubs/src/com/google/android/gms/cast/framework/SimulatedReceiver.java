// Stands in for the cast device on the network: one simulated device in this process that keeps the media loaded onto it, its play state and volume.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SimulatedReceiver {

    private static final SimulatedReceiver INSTANCE = new SimulatedReceiver();

    private final CastDevice device = new CastDevice("simulated-cast-device-1", "Living Room TV", "Simulated receiver");
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CastSession sender;
    private JSONObject media;
    private String playerState = "IDLE";
    private String idleReason;
    private long mediaSessionId;
    private double volume = 1.0;
    private double positionSec;
    private long playingSinceMs;

    private SimulatedReceiver() {
    }

    public static SimulatedReceiver getInstance() {
        return INSTANCE;
    }

    public CastDevice getDevice() {
        return device;
    }

    /** The media item loaded onto the device (contentId, streamType, contentType, metadata, customData), or null. */
    public synchronized JSONObject getLoadedMedia() {
        return media;
    }

    /** IDLE, PLAYING or PAUSED. */
    public synchronized String getPlayerState() {
        return playerState;
    }

    public synchronized double getVolume() {
        return volume;
    }

    synchronized void setVolume(double volume) {
        this.volume = Math.max(0.0, Math.min(1.0, volume));
    }

    /** Back to the state of a device just switched on. */
    synchronized void reset() {
        sender = null;
        stopMedia(null);
        volume = 1.0;
    }

    synchronized void connect(CastSession session) {
        sender = session;
    }

    synchronized void disconnect(CastSession session, boolean stopCasting) {
        if (sender == session) sender = null;
        if (stopCasting) stopMedia("CANCELLED");
    }

    /** A message from the connected sender; false when that sender is not connected. */
    synchronized boolean receive(final CastSession session, final String namespace, final String message) {
        if (sender != session) return false;
        handler.post(() -> handle(session, namespace, message));
        return true;
    }

    private synchronized void handle(CastSession session, String namespace, String message) {
        if (!RemoteMediaClient.NAMESPACE.equals(namespace)) return;
        long requestId = 0;
        try {
            JSONObject request = new JSONObject(message);
            requestId = request.optLong("requestId");
            String type = request.optString("type");
            // Only LOAD, STOP and GET_STATUS are handled; PLAY, PAUSE, SEEK and SET_VOLUME, which
            // a real media receiver accepts, get INVALID_REQUEST here.
            if ("LOAD".equals(type)) {
                JSONObject loaded = request.optJSONObject("media");
                if (loaded == null || loaded.optString("contentId").isEmpty()) {
                    reply(session, namespace, error("LOAD_FAILED", requestId));
                    return;
                }
                media = loaded;
                mediaSessionId++;
                idleReason = null;
                positionSec = request.optDouble("currentTime", 0.0);
                playerState = request.optBoolean("autoplay", true) ? "PLAYING" : "PAUSED";
                playingSinceMs = SystemClock.elapsedRealtime();
                reply(session, namespace, status(requestId));
            } else if ("STOP".equals(type)) {
                stopMedia("CANCELLED");
                reply(session, namespace, status(requestId));
            } else if ("GET_STATUS".equals(type)) {
                reply(session, namespace, status(requestId));
            } else {
                reply(session, namespace, error("INVALID_REQUEST", requestId));
            }
        } catch (JSONException e) {
            reply(session, namespace, error("INVALID_REQUEST", requestId));
        }
    }

    private void stopMedia(String reason) {
        if (media == null) return;
        media = null;
        playerState = "IDLE";
        idleReason = reason;
        positionSec = 0;
    }

    private double currentTime() {
        if ("PLAYING".equals(playerState)) {
            // Time keeps growing with no check against the media's duration, so playback never
            // ends; a real receiver goes IDLE with reason FINISHED at the end.
            return positionSec + (SystemClock.elapsedRealtime() - playingSinceMs) / 1000.0;
        }
        return positionSec;
    }

    /** A MEDIA_STATUS message as the media namespace sends it. */
    private String status(long requestId) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("mediaSessionId", mediaSessionId);
        // The playback rate, the supported commands and the unmuted volume are fixed values, not
        // taken from the media or the device.
        entry.put("playbackRate", 1);
        entry.put("playerState", playerState);
        if (idleReason != null) entry.put("idleReason", idleReason);
        entry.put("currentTime", currentTime());
        entry.put("supportedMediaCommands", 15);
        entry.put("volume", new JSONObject().put("level", volume).put("muted", false));
        if (media != null) entry.put("media", media);
        JSONArray statuses = new JSONArray();
        statuses.put(entry);
        return new JSONObject()
                .put("type", "MEDIA_STATUS")
                .put("status", statuses)
                .put("requestId", requestId)
                .toString();
    }

    private static String error(String type, long requestId) {
        try {
            return new JSONObject().put("type", type).put("requestId", requestId).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void reply(final CastSession session, final String namespace, final String message) {
        handler.post(() -> session.onMessage(namespace, message));
    }
}
