/*
 * Stand-in backend: people (filled in by its area's work).
 */
package standin.backend;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class People {
    private final BackendServer server;
    /** uid -> the uids that user follows. */
    private final Map<String, Set<String>> following = new ConcurrentHashMap<>();

    People(BackendServer server) {
        this.server = server;
    }

    /** The uids a user follows. */
    public Set<String> followed(String uid) {
        return following.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }
}
