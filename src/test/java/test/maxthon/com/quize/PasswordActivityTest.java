/*
 * Checks the login screen and the level screen under Robolectric, and supplies the launch() and
 * prefs() helpers that LoginTest imports. launch() finds the activity through the manifest's
 * launcher intent rather than naming a class, so the first test can check that the entry point is
 * PasswordActivity. prefs() opens the same private MY_SHARED_PREF file that the app reads and
 * writes.
 */
package test.maxthon.com.quize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    /** Opens the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no MAIN/LAUNCHER activity is declared, and
        // the next line would then throw.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before focus is checked.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE);
    }

    @Test
    public void loginScreenOpensWithPhoneFieldFocusedAndKeepsLoginDate() throws Exception {
        Activity activity = launch();

        assertTrue(activity instanceof PasswordActivity);
        assertTrue(activity.findViewById(R.id.user_password).hasFocus());
        assertTrue(activity.findViewById(R.id.submit).isShown());
        // The expected value is today's date, formatted as yyyy-MM-dd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), prefs().getString("LoginDate", null));
    }

    @Test
    public void numberOfWrongLengthShowsToastAndSendsNothing() throws Exception {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.user_password)).setText("12345");

        activity.findViewById(R.id.submit).performClick();
        // Idling runs any posted UI work so the toast is recorded before it is read.
        ShadowLooper.idleMainLooper();

        assertEquals("Please enter valid phone numbrer", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("PHONE"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void levelScreenShowsKeptLevel() {
        // commit() writes synchronously, so the level is stored before LevelActivity reads it in
        // onCreate.
        prefs().edit().putInt("level", 7).commit();

        LevelActivity activity = Robolectric.buildActivity(LevelActivity.class).setup().get();

        // The check relies on R.string.level formatting the stored 7 as "Level 7".
        assertEquals("Level 7", ((TextView) activity.findViewById(R.id.level)).getText().toString());
    }
}
