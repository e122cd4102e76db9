/*
 * Drives ProfilesActivity under Robolectric against a database seeded with raw SQL through
 * TestSupport.exec, and checks both the screen and the tables. Each test clears the database and
 * stores a login, then open() builds the activity and polls until the list holds the expected
 * rows. Dialogs are found through ShadowDialog by waiting for a showing dialog other than the one
 * seen before the click. That is how option(), enter() and nextDialog() chain a row click, a
 * choice and a follow-up input.
 */
package pl.torritor.queuemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torritor.queuemanager.TestSupport.exec;
import static pl.torritor.queuemanager.TestSupport.value;
import static pl.torritor.queuemanager.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {
    private ProfilesActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Starts each test from empty tables, which open(0) and the row counts rely on; the login
        // is stored before any activity is built.
        TestSupport.clearDatabase();
        TestSupport.storeLogin(RuntimeEnvironment.getApplication(), TestSupport.PASSWORD);
    }

    private void open(int expectedRows) {
        activity = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        list = activity.findViewById(R.id.lvProfiles);
        // Waits through TestSupport.waitFor rather than asserting at once, since the adapter may
        // be filled after setup() returns.
        waitFor("profiles", () -> list.getAdapter().getCount() == expectedRows);
    }

    static AlertDialog nextDialog(Dialog previous) {
        // The dialog must both differ from previous and be showing, so passing the dialog seen
        // before the click keeps an older one from being returned; e.g. nextDialog(options) skips
        // the options list and yields the input it opened.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks a row of the list, then the option at index of the dialog that opens. */
    private AlertDialog option(int row, int index) {
        Dialog before = ShadowDialog.getLatestDialog();
        list.performItemClick(null, row, row);
        AlertDialog options = nextDialog(before);
        options.getListView().performItemClick(null, index, index);
        return options;
    }

    private static void enter(AlertDialog input, String text) {
        findEditText(input.getWindow().getDecorView()).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String label(int row) {
        // Builds a fresh row view with no convertView and reads its tvLabel, so it works for
        // whichever adapter the list holds, QueueAdapter included.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tvLabel)).getText().toString();
    }

    @Test
    public void listsDoctorProfilesAndChoosingOneStoresIt() throws Exception {
        int id = exec("INSERT INTO PROFIL (NAZWA, TYP) VALUES ('Dr Nowak', 'L')");
        exec("INSERT INTO PROFIL (NAZWA, TYP) VALUES ('Rejestracja', 'R')");
        // Two profiles exist but one row is expected: only the 'L' profile is listed.
        open(1);
        assertEquals("Dr Nowak", label(0));

        // Option 0 on a profile row picks it: the activity finishes with RESULT_OK and stores the
        // id under ppi2 and the name under ppn2.
        option(0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, activity.getSharedPreferences("", Context.MODE_PRIVATE).getInt("ppi2", 0));
        assertEquals("Dr Nowak", activity.getSharedPreferences("", Context.MODE_PRIVATE).getString("ppn2", null));
    }

    @Test
    public void createsRenamesAndRemovesAProfile() throws Exception {
        open(0);
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnCreate).performClick();
        AlertDialog input = nextDialog(before);
        EditText name = findEditText(input.getWindow().getDecorView());
        // The apostrophe checks that a name containing a quote is stored and read back unchanged.
        name.setText("Dr O'Neil");
        // The keyboard's Done action alone must submit the name and close the dialog, without the
        // positive button.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(input.isShowing());
        waitFor("the new profile", () -> list.getAdapter().getCount() == 1);
        assertEquals("Dr O'Neil", label(0));
        assertEquals("L", value("SELECT TYP FROM PROFIL WHERE NAZWA = ?", "Dr O'Neil"));

        // Option 2 opens a name input; nextDialog(options) waits past the options list for it.
        AlertDialog options = option(0, 2);
        enter(nextDialog(options), "Dr Kowalski");
        // The count alone already matches before the rename, so the label is checked as well.
        waitFor("the rename", () -> list.getAdapter().getCount() == 1 && label(0).equals("Dr Kowalski"));

        options = option(0, 3);
        AlertDialog question = nextDialog(options);
        // Still one row while the question shows: nothing is removed before the positive button.
        assertEquals(1L, value("SELECT COUNT(*) FROM PROFIL"));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> list.getAdapter().getCount() == 0);
        assertEquals(0L, value("SELECT COUNT(*) FROM PROFIL"));
    }

    @Test
    public void editsTheQueuesOfAProfile() throws Exception {
        // Three templates each get a queue dated today, but the profile links only to Internista;
        // Okulista is never linked.
        int profile = exec("INSERT INTO PROFIL (NAZWA, TYP) VALUES ('Dr Nowak', 'L')");
        int other = exec("INSERT INTO SZABLON_KOLEJEK (NAZWA, KOM_SYMBOL) VALUES ('Okulista', 'C')");
        exec("INSERT INTO KOLEJKA (SZABLON_ID, DATA_WIZYTY) VALUES (?, CURDATE())", other);
        int first = exec("INSERT INTO SZABLON_KOLEJEK (NAZWA, KOM_SYMBOL) VALUES ('Internista', 'A')");
        int second = exec("INSERT INTO SZABLON_KOLEJEK (NAZWA, KOM_SYMBOL) VALUES ('Chirurg', 'B')");
        exec("INSERT INTO KOLEJKA (SZABLON_ID, DATA_WIZYTY) VALUES (?, CURDATE())", first);
        exec("INSERT INTO KOLEJKA (SZABLON_ID, DATA_WIZYTY) VALUES (?, CURDATE())", second);
        exec("INSERT INTO PROFIL_SZABLON (ID_PROFIL, ID_SZABLON) VALUES (?, ?)", profile, first);
        open(1);

        option(0, 1);
        // The profile list also has one row, so the adapter type is checked to be sure the list
        // switched to the profile's queues.
        waitFor("the profile's queues", () -> list.getAdapter() instanceof QueueAdapter && list.getAdapter().getCount() == 1);
        assertEquals("Internista", label(0));

        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnCreate).performClick();
        AlertDialog today = nextDialog(before);
        // Three entries: every template with a queue today, including the Internista already
        // linked.
        assertEquals(3, today.getListView().getCount());
        // The picker's order is not assumed, so Chirurg's position is looked up; e.g. entries
        // Okulista, Chirurg, Internista give 1.
        int chirurg = "Chirurg".equals(today.getListView().getItemAtPosition(0)) ? 0
                : "Chirurg".equals(today.getListView().getItemAtPosition(1)) ? 1 : 2;
        today.getListView().performItemClick(null, chirurg, chirurg);
        waitFor("the added queue", () -> list.getAdapter().getCount() == 2);
        assertEquals(1L, value("SELECT COUNT(*) FROM PROFIL_SZABLON WHERE ID_SZABLON = ?", second));

        // a picker left with Cancel leaves the rows on screen to their own queues
        before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnCreate).performClick();
        AlertDialog picker = nextDialog(before);
        // Picks the row whose label differs from the picker's first entry, e.g. rows Internista,
        // Chirurg and a picker starting with Internista give row 1, so acting on the picker's
        // entry instead of the row's own queue would remove the wrong one.
        int row = label(0).equals(picker.getListView().getItemAtPosition(0)) ? 1 : 0;
        String removed = label(row);
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        option(row, 0);
        waitFor("the removed queue", () -> list.getAdapter().getCount() == 1);
        // Joins links to templates by name to show the removed queue's link is gone.
        assertEquals(0L, value("SELECT COUNT(*) FROM PROFIL_SZABLON, SZABLON_KOLEJEK WHERE ID_SZABLON = ID AND NAZWA = ?", removed));
    }
}
