/*
 * Keeps one dialogue session per string key. Sessions are created lazily through the factory on
 * the first lookup of a key, and this registry has no way to remove them.
 */
package com.solralio.vim.internal.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionRegistry<T extends DialogueSession> {

    private final SessionFactory<T> factory;
    private final Map<String, T> sessions = new HashMap<>();

    public SessionRegistry(final SessionFactory<T> factory) {
        this.factory = factory;
    }

    /**
     * Sessions stay in the map after terminate(), so hasSession still reports them and getOrCreate
     * returns the terminated instance.
     */
    public final void terminateAll() {
        for (T session : sessions.values()) {
            session.terminate();
        }
    }

    public final List<String> getBusyKeys() {
        // A new list is built on each call. It is empty when there are no sessions or none is busy
        // or pending.
        List<String> busyKeys = new ArrayList<>();
        for (Map.Entry<String, T> entry : sessions.entrySet()) {
            T session = entry.getValue();
            if (session.isBusy() || session.isPending()) {
                busyKeys.add(entry.getKey());
            }
        }
        return busyKeys;
    }

    public final boolean hasSession(final String key) {
        return sessions.containsKey(key);
    }

    public final T getOrCreate(final String key) {
        T session = sessions.get(key);
        if (session != null) {
            return session;
        }
        session = factory.create();
        sessions.put(key, session);
        return session;
    }

}
