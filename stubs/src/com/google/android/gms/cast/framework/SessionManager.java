// Stands in for the cast framework's SessionManager: starts and ends the session with the simulated cast device and tells the listeners.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /** With stopCasting the device also stops what it plays. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) return;
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) listener.onSessionEnding(session);
        session.end(stopCasting);
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) listener.onSessionEnded(session, 0);
    }

    /** Called when the device's route is selected: the session connects a moment later, as over a network. */
    void startSession(SimulatedReceiver receiver) {
        endCurrentSession(false);
        final CastSession session = new CastSession("session-" + (++sessionCount), receiver);
        currentSession = session;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) listener.onSessionStarting(session);
        handler.post(() -> {
            if (currentSession != session) return;
            session.start();
            for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
                listener.onSessionStarted(session, session.getSessionId());
            }
        });
    }
}
