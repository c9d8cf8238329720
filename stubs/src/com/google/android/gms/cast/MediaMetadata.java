// Stands in for the cast library's MediaMetadata: the descriptive fields of a media item.
package com.google.android.gms.cast;

import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaMetadata {

    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

    private final int mediaType = MEDIA_TYPE_GENERIC;
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** The wire form: the well-known title key goes out as "title". */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("metadataType", mediaType);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            json.put(KEY_TITLE.equals(entry.getKey()) ? "title" : entry.getKey(), entry.getValue());
        }
        return json;
    }
}
