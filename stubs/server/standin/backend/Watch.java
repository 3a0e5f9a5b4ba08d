/*
 * Stand-in backend: watch (filled in by its area's work).
 */
package standin.backend;

public class Watch {
    private final BackendServer server;

    Watch(BackendServer server) {
        this.server = server;
    }
}
