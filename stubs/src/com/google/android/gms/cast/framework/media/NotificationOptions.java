// Stands in for the cast framework's NotificationOptions: the actions of the cast media notification.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

public class NotificationOptions {

    private final List<String> actions;
    private final int[] compatActionIndices;

    private NotificationOptions(List<String> actions, int[] compatActionIndices) {
        this.actions = actions;
        this.compatActionIndices = compatActionIndices;
    }

    public static final class Builder {

        /**
         * Defaults to no actions, where the real builder defaults to toggle playback and stop
         * casting.
         */
        private List<String> actions = new ArrayList<>();
        private int[] compatActionIndices = new int[0];

        /**
         * No cap on the number of actions, unlike the real builder.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (actions == null) throw new IllegalArgumentException("actions can't be null.");
            if (compatActionIndices == null) throw new IllegalArgumentException("compatActionIndices can't be null.");
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) {
                    throw new IllegalArgumentException("Index " + index + " in compatActionIndices out of range: [0, " + (actions.size() - 1) + "]");
                }
            }
            this.actions = new ArrayList<>(actions);
            this.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(actions, compatActionIndices);
        }
    }
}
