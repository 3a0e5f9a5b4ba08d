/*
 * Stand-in backend: feed (filled in by its area's work).
 */
package standin.backend;

public class Feed {
    private final BackendServer server;

    Feed(BackendServer server) {
        this.server = server;
    }
}
