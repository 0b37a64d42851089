/*
 * Drives the login screen end to end: each test clears the shared preferences, types a phone
 * number, clicks submit, polls until the login flag appears, then checks what the app kept and
 * which screens it started. Requests reach a QuizServer HttpServer through the JVM's http proxy
 * properties, which are set here only when no proxy port was given, so the same tests can run
 * against a server started separately. The launch() and prefs() helpers come from
 * PasswordActivityTest.
 */
package test.maxthon.com.quize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static test.maxthon.com.quize.PasswordActivityTest.launch;
import static test.maxthon.com.quize.PasswordActivityTest.prefs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.QuizServer;

/**
 * Logs in through the screen against the stand-in quiz server with stubs/users.csv, reached through the
 * JVM's proxy setting: one started here, or the one that -Dhttp.proxyHost and -Dhttp.proxyPort name.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // When http.proxyPort is already set, server stays null, so stopServer neither clears the
        // properties nor stops anything.
        if (System.getProperty("http.proxyPort") == null) { // no stand-in named on the command line: start one
            // Port 0 lets the system pick a free port, and the bound port is read back for the
            // proxy setting.
            server = QuizServer.start(0, "stubs/users.csv");
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    private static SharedPreferences logIn(Activity activity, String phone) throws InterruptedException {
        // Clearing first makes the itflag poll below wait for this login's answer rather than one
        // left by an earlier login in the same test.
        prefs().edit().clear().commit();
        ((EditText) activity.findViewById(R.id.user_password)).setText(phone);
        activity.findViewById(R.id.submit).performClick();
        // Up to 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so
        // callbacks posted by the network work can run and write the preferences.
        for (int i = 0; i < 200 && !prefs().contains("itflag"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // One more idle runs work posted together with the flag, such as starting the next
        // activity, before the result is checked.
        ShadowLooper.idleMainLooper();
        assertTrue("no answer kept for " + phone, prefs().contains("itflag"));
        return prefs();
    }

    @Test
    public void knownNumberLogsInKeepsAnswerAndOpensLevelScreen() throws Exception {
        Activity activity = launch();

        SharedPreferences kept = logIn(activity, "5550000001");

        assertEquals(1, kept.getInt("Id", -1));
        assertEquals(120, kept.getInt("Point", -1));
        assertEquals("2026-12-01", kept.getString("currentdate", null));
        assertEquals(5, kept.getInt("level", -1));
        assertTrue(kept.getBoolean("itflag", false));
        assertEquals("5550000001", kept.getString("PHONE", null));
        // The typed number must still be in the field after the login completes.
        assertEquals("5550000001", ((EditText) activity.findViewById(R.id.user_password)).getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newNumberIsRegisteredWithNoPointsAtLevelOne() throws Exception {
        SharedPreferences kept = logIn(launch(), "5559999999");

        assertEquals(10, kept.getInt("Id", -1));
        assertEquals(0, kept.getInt("Point", -1));
        assertEquals(1, kept.getInt("level", -1));
    }

    @Test
    public void numberOnSeveralRowsWithOnePointEntryKeepsEachRowOnceAndEnds() throws Exception {
        Activity activity = launch();

        SharedPreferences kept = logIn(activity, "5550000003");
        // Waits up to about 2 seconds for Id to reach 9, then 200 ms more, so the writes and
        // activity starts from every row have happened before they are counted.
        for (int i = 0; i < 100 && kept.getInt("Id", -1) != 9; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        int started = 0;
        // getNextStartedActivity removes one intent per call and returns null when none remain, so
        // this loop counts every start exactly once.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            started++;
        }

        assertEquals(3, started);
        assertEquals(9, kept.getInt("Id", -1));
        assertEquals(3, kept.getInt("level", -1));
    }

    @Test
    public void pointsAtBandEdgesGiveTheirLevels() throws Exception {
        Activity activity = launch();

        // One activity is reused for every login because logIn clears the preferences before each
        // submit.
        assertEquals(1, logIn(activity, "5550000009").getInt("level", -1));
        assertEquals(2, logIn(activity, "5550000010").getInt("level", -1));
        assertEquals(2, logIn(activity, "5550000029").getInt("level", -1));
        assertEquals(3, logIn(activity, "5550000030").getInt("level", -1));
        assertEquals(50, logIn(activity, "5550012749").getInt("level", -1));
    }
}
