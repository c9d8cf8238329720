// Stands in for the cast framework's RemoteMediaClient: sends media requests to the simulated cast device on the media namespace and matches its MEDIA_STATUS replies to them.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMediaClient implements Cast.MessageReceivedCallback {

    public static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

    /** Status code of a request the device refused or failed. */
    private static final int STATUS_FAILED = 2100;

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    private final CastSession session;
    private final Map<Long, MediaRequest> pending = new HashMap<>();
    private long nextRequestId = 1;
    /**
     * Kept only for stop(); there is no getMediaStatus() and no listener is told of status
     * changes, as the real client does.
     */
    private JSONObject mediaStatus;

    public RemoteMediaClient(CastSession session) {
        this.session = session;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * The load options' play position is not sent, so the device starts at 0 seconds, unlike the
     * real client, which sends it as currentTime.
     */
    public PendingResult<MediaChannelResult> load(MediaInfo mediaInfo, MediaLoadOptions options) {
        JSONObject request = new JSONObject();
        try {
            request.put("type", "LOAD");
            request.put("media", mediaInfo.toJson());
            request.put("autoplay", options.getAutoplay());
            if (options.getCustomData() != null) request.put("customData", options.getCustomData());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(request);
    }

    public PendingResult<MediaChannelResult> requestStatus() {
        JSONObject request = new JSONObject();
        try {
            request.put("type", "GET_STATUS");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(request);
    }

    public PendingResult<MediaChannelResult> stop() {
        JSONObject request = new JSONObject();
        try {
            request.put("type", "STOP");
            if (mediaStatus != null) request.put("mediaSessionId", mediaStatus.optLong("mediaSessionId"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return send(request);
    }

    /** A message of the media namespace: a MEDIA_STATUS updates the kept status and completes the request it answers. */
    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        if (!NAMESPACE.equals(namespace)) return;
        try {
            JSONObject json = new JSONObject(message);
            MediaRequest request = pending.remove(json.optLong("requestId"));
            if ("MEDIA_STATUS".equals(json.optString("type"))) {
                JSONArray statuses = json.optJSONArray("status");
                mediaStatus = statuses != null && statuses.length() > 0 ? statuses.getJSONObject(0) : null;
                if (request != null) {
                    request.setResult(new ChannelResult(Status.RESULT_SUCCESS, json.optJSONObject("customData")));
                }
            } else if (request != null) {
                request.setResult(new ChannelResult(new Status(STATUS_FAILED, json.optString("type")), json.optJSONObject("customData")));
            }
        } catch (JSONException ignored) {
            // Not a media message this client understands.
        }
    }

    /**
     * No main-thread check is made, while the real client throws IllegalStateException when called
     * off the main thread.
     */
    private PendingResult<MediaChannelResult> send(JSONObject request) {
        MediaRequest result = new MediaRequest();
        if (!session.isConnected()) {
            result.setResult(result.createFailedResult(Status.RESULT_DEAD_CLIENT));
            return result;
        }
        long requestId = nextRequestId++;
        try {
            request.put("requestId", requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        pending.put(requestId, result);
        session.sendMessage(NAMESPACE, request.toString()).setResultCallback(sent -> {
            // A request the device never took gets its failure here instead of a reply.
            if (!sent.isSuccess() && pending.remove(requestId) != null) result.setResult(result.createFailedResult(sent));
        });
        return result;
    }

    private static final class MediaRequest extends BasePendingResult<MediaChannelResult> {
        @Override
        protected MediaChannelResult createFailedResult(Status status) {
            return new ChannelResult(status, null);
        }
    }

    private static final class ChannelResult implements MediaChannelResult {

        private final Status status;
        private final JSONObject customData;

        ChannelResult(Status status, JSONObject customData) {
            this.status = status;
            this.customData = customData;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public JSONObject getCustomData() {
            return customData;
        }
    }
}
