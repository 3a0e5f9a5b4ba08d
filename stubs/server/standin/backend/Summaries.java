/*
 * Stand-in backend: summaries (filled in by its area's work).
 */
package standin.backend;

public class Summaries {
    private final BackendServer server;

    Summaries(BackendServer server) {
        this.server = server;
    }
}
