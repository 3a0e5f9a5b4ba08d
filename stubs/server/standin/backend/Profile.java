/*
 * Stand-in backend: profile (filled in by its area's work).
 */
package standin.backend;

public class Profile {
    private final BackendServer server;

    Profile(BackendServer server) {
        this.server = server;
    }
}
