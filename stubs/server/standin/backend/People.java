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
    /** uid -> the uids that user blocks. */
    private final Map<String, Set<String>> blocking = new ConcurrentHashMap<>();

    People(BackendServer server) {
        this.server = server;
    }

    /** The uids a user follows. */
    public Set<String> followed(String uid) {
        return following.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
    }

    /** Whether a user blocks the other. */
    public boolean blocked(String uid, String otherUid) {
        Set<String> s = blocking.get(uid);
        return s != null && s.contains(otherUid);
    }
}
