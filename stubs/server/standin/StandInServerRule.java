package standin;

import org.junit.rules.ExternalResource;

/**
 * JUnit rule for tests that talk to the stand-in server: starts it once for the whole run, and
 * before each use puts its store back to the seed and forgets the requests received.
 */
public class StandInServerRule extends ExternalResource {
    /** Root of the API, as in res/raw/api.xml and ConstFields. */
    public static final String API = "http://localhost:" + StandInServer.PORT + "/api";

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.startOnce();
        server.store.reset();
        server.received.clear();
    }

    public StandInServer server() {
        return server;
    }
}
