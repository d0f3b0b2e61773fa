/*
 * Checks home at start and after a settings change, and supplies the helpers that SendTest also
 * uses. home() launches the manifest's launcher activity, follow() builds whatever activity
 * another one started last, settings() opens the file that SettingsActivity writes, and text()
 * reads a TextView. Tests write to settings before calling home(), because home reads the file
 * when it is created and picks its stage from it.
 */
package com.valderix.dictacorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import com.valderix.memomailer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** Starts home through the manifest's launcher intent. */
    static MainActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Guards that the manifest's launcher intent points at MainActivity, so the tests start
        // the app the way a device would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the activity that the given one started last, as the manifest declares it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class comes from the manifest entry matching the intent; when nothing matches,
        // resolveActivity returns null and this line throws.
        String name = from.getPackageManager().resolveActivity(next, 0).activityInfo.name;
        return Robolectric.buildActivity((Class<T>) Class.forName(name), next).setup().get();
    }

    static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startReplacesTheFontsAndOpensStageOne() {
        // The fonts are asserted before any activity exists, so the Typeface families (see
        // Utils.overrideFont) are already replaced when the application is created; Robolectric's
        // shadow reports the asset path as the family name.
        assertEquals("fonts/Comfortaa.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertEquals("fonts/GothamNarrowBook.otf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        assertEquals("fonts/GothamNarrowLight.otf", shadowOf(Typeface.SANS_SERIF).getFontDescription().getFamilyName());

        MainActivity home = home();
        assertEquals("HOME", ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.tv_title)).getText());
        assertEquals("PRESS AND HOLD", text(home, R.id.tv_record_me));
        assertEquals("press and hold to record", text(home, R.id.tv_hold_release));
        // With no assistant address saved home is at stage one, and the assistant button is not in
        // the layout at all.
        assertNull(home.findViewById(R.id.iv_record_assist));
        assertEquals("Settings", shadowOf(home).getOptionsMenu().findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void stageTwoNamesTheAssistant() {
        settings().edit().putString("assistant_email", "bob@localhost").putString("assistant_name", "Bob").apply();
        MainActivity home = home();
        assertEquals("TO ME", text(home, R.id.tv_record_me));
        assertEquals("TO BOB", text(home, R.id.tv_record_assist));

        // Without a name the assistant button falls back to a generic label; each home() builds a
        // new activity, so the file is read again.
        settings().edit().remove("assistant_name").apply();
        assertEquals("TO ASSISTANT", text(home(), R.id.tv_record_assist));
    }

    @Test
    public void settingsFromTheMenuSaveAndReopenHome() throws Exception {
        settings().edit().putString("my_email", "me@localhost").apply();
        MainActivity home = home();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        // Opening settings finishes home; saving starts a new home rather than returning to this
        // one.
        assertTrue(home.isFinishing());

        SettingsActivity settings = follow(home);
        assertEquals("me@localhost", text(settings, R.id.et_my_email));
        ((EditText) settings.findViewById(R.id.et_assistant_email)).setText("bob@localhost");
        ((EditText) settings.findViewById(R.id.et_assistant_name)).setText("Bob");
        settings.findViewById(R.id.btn_save).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("bob@localhost", settings().getString("assistant_email", ""));
        assertEquals("me@localhost", settings().getString("my_email", ""));

        MainActivity again = follow(settings);
        // Only a save started from the 'me' record button passes the address back, so coming from
        // the menu the new home has nothing to send.
        assertFalse(again.getIntent().hasExtra(MainActivity.EMAIL_EXTRA));
        assertEquals("TO BOB", text(again, R.id.tv_record_assist));
    }
}
