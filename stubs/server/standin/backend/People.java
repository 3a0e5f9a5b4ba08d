/*
 * Stand-in backend: people (filled in by its area's work).
 */
package standin.backend;

public class People {
    private final BackendServer server;

    People(BackendServer server) {
        this.server = server;
    }
}
