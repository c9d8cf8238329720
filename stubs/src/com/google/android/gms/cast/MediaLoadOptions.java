// Stands in for the cast library's MediaLoadOptions: how a media item is loaded (autoplay, custom data).
package com.google.android.gms.cast;

import org.json.JSONObject;

public class MediaLoadOptions {

    private final boolean autoplay;
    private final JSONObject customData;

    private MediaLoadOptions(boolean autoplay, JSONObject customData) {
        this.autoplay = autoplay;
        this.customData = customData;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    /**
     * Only autoplay and custom data here; the cast library's builder sets play position and
     * playback rate too.
     */
    public static class Builder {

        private boolean autoplay = true;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public MediaLoadOptions build() {
            return new MediaLoadOptions(autoplay, customData);
        }
    }
}
