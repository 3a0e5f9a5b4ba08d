/*
 * Stand-in backend: mall (filled in by its area's work).
 */
package standin.backend;

public class Mall {
    private final BackendServer server;

    Mall(BackendServer server) {
        this.server = server;
    }
}
