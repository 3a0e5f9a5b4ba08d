/*
 * Stand-in backend: clubs (filled in by its area's work).
 */
package standin.backend;

public class Clubs {
    private final BackendServer server;

    Clubs(BackendServer server) {
        this.server = server;
    }
}
