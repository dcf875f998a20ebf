/*
 * Runs BaseService against an in-process RestoServer, whose address reaches the service through
 * the resto.server system property. That property is set once before the class's tests and cleared
 * after them. One test sends the session's parameters plus a restaurant id and checks the single
 * row that comes back. The other checks two failures: a server-side message becomes a
 * ServiceException carrying that text, and an address with nothing listening gives a
 * ServiceConnectionException.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.config.AppSession;
import app.data.model.NoteList;
import app.exception.ServiceConnectionException;
import app.exception.ServiceException;
import stubs.server.RestoServer;

/** The transport against the replacement backend: a request's rows come back, its messages throw. */
@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {
    private static RestoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so its url() is known only after start returns.
        server = RestoServer.start(0);
        System.setProperty("resto.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("resto.server");
    }

    @Test
    public void aRequestComesBackAsRows() {
        Context context = RuntimeEnvironment.getApplication();
        BaseService service = new BaseService(context);
        Map<String, String> params = service.buildParams(AppSession.getInstance(context));
        params.put("restaurantId", "101");

        NoteList reply = service.callService(params, "a1020", "s2002");

        assertEquals(1, reply.getExtras().size());
        assertTrue(reply.getExtras().getAttributes(0).get("c11").startsWith("11~101~Bowls~"));
    }

    @Test
    public void serverMessagesAndAnUnreachableServerThrow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BaseService service = new BaseService(context);
        Map<String, String> params = service.buildParams(AppSession.getInstance(context));
        params.put("loginId", "nobody@example.com");
        params.put("password", "secret");
        try {
            service.callService(params, "a1001", "s3002");
            fail("an unknown login was accepted");
        } catch (ServiceException e) {
            assertEquals("Invalid login id or password", e.getMessage());
        }

        // Starting a second server and stopping it at once yields an address on which nothing
        // listens, which is how the connection failure is produced.
        RestoServer stopped = RestoServer.start(0);
        System.setProperty("resto.server", stopped.url());
        stopped.stop();
        try {
            service.callService(params, "a1020", "s2002");
            fail("no server, no reply");
        } catch (ServiceConnectionException expected) {
        } finally {
            // Restores the shared server's address even when an assertion fails, so the class's
            // other test is not left pointing at the dead port.
            System.setProperty("resto.server", server.url());
        }
    }
}
