/*
 * Robolectric tests of the connection settings screen. With no stored connection, MainActivity
 * sends the user to SettingsActivity. Save rejects an empty field or a port beyond int range with
 * a toast and stores nothing; otherwise it finishes with RESULT_OK. Stored values and check boxes
 * come back when the screen is built again. No test clears preferences itself; each relies on
 * Robolectric giving it fresh ones.
 */
package pl.torritor.queuemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.torritor.queuemanager.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static void fill(Activity a, String server, String port, String name, String password) {
        ((EditText) a.findViewById(R.id.etServerAddress)).setText(server);
        ((EditText) a.findViewById(R.id.etPort)).setText(port);
        ((EditText) a.findViewById(R.id.etName)).setText(name);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void freshStartOpensSettingsAndSaveStoresTheConnection() {
        // Relies on the preferences holding no connection yet, which makes MainActivity start
        // SettingsActivity at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        fill(settings, "127.0.0.1", "3306", "terminal", "sekret");
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        SharedPreferences pref = settings.getSharedPreferences("", Context.MODE_PRIVATE);
        assertEquals("127.0.0.1", pref.getString("server_address", null));
        // With "sekret" as the default this passes whether the key is absent or holds other text;
        // it checks only that the password is not stored verbatim under that key.
        assertNotEquals("sekret", pref.getString("password", "sekret"));

        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new instance shows the plain password again, so whatever form it is stored in is
        // turned back when the screen loads.
        assertEquals("sekret", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
        assertEquals("3306", ((EditText) again.findViewById(R.id.etPort)).getText().toString());
    }

    @Test
    public void anEmptyFieldOrAPortOutOfIntGivesInvalidDataAndStoresNothing() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fill(settings, "127.0.0.1", "3306", "", "sekret");
        settings.findViewById(R.id.btnSave).performClick();
        assertFalse(settings.isFinishing());
        assertEquals(settings.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getSharedPreferences("", Context.MODE_PRIVATE).contains("server_address"));

        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), so the port cannot be read as an
        // int.
        fill(settings, "127.0.0.1", "99999999999", "terminal", "sekret");
        // Cleared so the toast checked next comes from this click, not the first.
        ShadowToast.reset();
        settings.findViewById(R.id.btnSave).performClick();
        assertFalse(settings.isFinishing());
        assertEquals(settings.getString(R.string.invalid_data), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.getSharedPreferences("", Context.MODE_PRIVATE).contains("server_address"));
    }

    @Test
    public void soundClickAndVibrationBoxesPersist() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.cbSoundClick)).setChecked(false);
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cbSoundClick)).isChecked());
        // Untouched, the vibration box starts checked on fresh preferences.
        assertTrue(((CheckBox) again.findViewById(R.id.cbVibrate)).isChecked());
    }
}
