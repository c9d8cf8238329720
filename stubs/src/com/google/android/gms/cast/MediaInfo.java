// Stands in for the cast library's MediaInfo: the media item (content URL, stream type, metadata) loaded onto a cast device.
package com.google.android.gms.cast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the cast library's MediaInfo, which has getters such as getContentId and getStreamType,
 * this stub exposes its fields only through toJson.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private int streamType = STREAM_TYPE_INVALID;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;

    MediaInfo(String contentId) {
        if (contentId == null) throw new IllegalArgumentException("content ID cannot be null");
        this.contentId = contentId;
    }

    /** The wire form sent in a LOAD request. */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("contentId", contentId);
            json.put("streamType", streamType == STREAM_TYPE_LIVE ? "LIVE" : streamType == STREAM_TYPE_BUFFERED ? "BUFFERED" : "NONE");
            if (contentType != null) json.put("contentType", contentType);
            if (metadata != null) json.put("metadata", metadata.toJson());
            if (customData != null) json.put("customData", customData);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private final MediaInfo mediaInfo;

        public Builder(String contentId) {
            mediaInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_INVALID || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            mediaInfo.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mediaInfo.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mediaInfo.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            mediaInfo.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return mediaInfo;
        }
    }
}
