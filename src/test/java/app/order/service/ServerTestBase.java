package app.order.service;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.config.AppSession;
import app.db.DatabaseHolder;
import stubs.server.RestoServer;

/** Starts the replacement server in-process and opens the app's database with restaurant 101 selected. */
public abstract class ServerTestBase {
    protected static RestoServer server;
    protected Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = RestoServer.start(0);
        System.setProperty("resto.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("resto.server");
    }

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // each test has a fresh application, so the database is opened afresh
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", null);
        DatabaseHolder.getInstance(context);
        AppSession.clearCache(context);
        new LocationPrefs(context).saveRestaurantId(101);
    }

    /** Signs in by phone and OTP, as the login screen does. */
    protected void signIn(String phone) {
        UserAccountService accounts = new UserAccountService(context);
        accounts.requestOtp(phone);
        app.data.model.ProfileDetails person = new app.data.model.ProfileDetails();
        person.setPhone(phone);
        person.setPostcode("SUB");
        accounts.registerPerson(person, false, true, "token-1", false);
    }
}
