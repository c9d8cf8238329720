// Stands in for the cast library's Cast: the callback for messages a cast device sends on a namespace.
package com.google.android.gms.cast;

public final class Cast {

    private Cast() {
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }
}
