/*
 * Stand-in backend: training (filled in by its area's work).
 */
package standin.backend;

public class Training {
    private final BackendServer server;

    Training(BackendServer server) {
        this.server = server;
    }
}
