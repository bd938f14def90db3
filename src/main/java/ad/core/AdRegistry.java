package ad.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The ad sessions of the process: a session is in it from start() to finish(); it is active while
 * its ad view is registered.
 */
public class AdRegistry {
    private static final AdRegistry instance = new AdRegistry();

    private final ArrayList<AdSessionImpl> sessions = new ArrayList<>();

    public static AdRegistry getInstance() {
        return instance;
    }

    public Collection<AdSessionImpl> getSessions() {
        return Collections.unmodifiableCollection(new ArrayList<>(sessions));
    }

    public Collection<AdSessionImpl> getActiveSessions() {
        ArrayList<AdSessionImpl> active = new ArrayList<>();
        for (AdSessionImpl session : sessions) {
            if (session.getAdView() != null) active.add(session);
        }
        return active;
    }

    void add(AdSessionImpl session) {
        if (!sessions.contains(session)) sessions.add(session);
    }

    void remove(AdSessionImpl session) {
        sessions.remove(session);
    }
}
