/*
 * Stand-in backend: races (filled in by its area's work).
 */
package standin.backend;

public class Races {
    private final BackendServer server;

    Races(BackendServer server) {
        this.server = server;
    }
}
