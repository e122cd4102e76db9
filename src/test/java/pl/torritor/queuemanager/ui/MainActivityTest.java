/*
 * Drives the main screen end to end against the local database and broker. setUp empties the
 * tables and stores the login. It inserts one profile with a home template and a move template, a
 * queue for today on each, two rooms, two patients in the first queue and one button. It
 * preselects the profile and the first room in preferences before the screen starts. A Listener on
 * the default exchange and routing key stands in for the displays, and notice() polls it for a
 * message with a given operation while idling the main looper. The tests act through views and
 * check database rows, notices and screen state.
 */
package pl.torritor.queuemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torritor.queuemanager.TestSupport.exec;
import static pl.torritor.queuemanager.TestSupport.value;
import static pl.torritor.queuemanager.TestSupport.waitFor;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuecore.ui.CoreRabbitActivity;
import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.TestSupport;
import pl.torritor.queuemanager.model.Operation;
import pl.torritor.queuemanager.model.patient.PatientStatus;
import pl.torritor.queuemanager.model.shop.CallMessage;
import pl.torritor.queuemanager.model.shop.Message;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Ids returned by the inserts in setUp, used to check rows and notice contents.
     */
    private int queue;
    private int moveQueue;
    private int room;
    private int otherRoom;
    private int patient;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView patients;
    private TestSupport.Listener displays;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearDatabase();
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.storeLogin(context, TestSupport.PASSWORD);
        // Each exec returns the generated id, which the following inserts use as foreign keys.
        int profile = exec("INSERT INTO PROFIL (NAZWA, TYP) VALUES ('Dr Nowak', 'L')");
        int template = exec("INSERT INTO SZABLON_KOLEJEK (NAZWA, KOM_SYMBOL) VALUES ('Internista', 'A')");
        int moveTemplate = exec("INSERT INTO SZABLON_KOLEJEK (NAZWA, KOM_SYMBOL) VALUES ('Chirurg', 'B')");
        exec("INSERT INTO PROFIL_SZABLON VALUES (?, ?)", profile, template);
        exec("INSERT INTO PRZENIESIENIE_PROFIL_SZABLON VALUES (?, ?)", profile, moveTemplate);
        // CURDATE() dates both queues today, the day the screen is expected to show.
        queue = exec("INSERT INTO KOLEJKA (SZABLON_ID, DATA_WIZYTY) VALUES (?, CURDATE())", template);
        moveQueue = exec("INSERT INTO KOLEJKA (SZABLON_ID, DATA_WIZYTY) VALUES (?, CURDATE())", moveTemplate);
        room = exec("INSERT INTO GABINET (NAZWA, NUMER) VALUES ('Gabinet', 1)");
        otherRoom = exec("INSERT INTO GABINET (NAZWA, NUMER) VALUES ('Gabinet', 2)");
        // The first patient started an hour ago and the second has no start time; both are in the
        // first queue, so the list must show 2 rows.
        patient = exec("INSERT INTO PACJENT (KOLEJKA_ID, NUMER, DATA_START) VALUES (?, 1, NOW() - INTERVAL 1 HOUR)", queue);
        exec("INSERT INTO PACJENT (KOLEJKA_ID, NUMER) VALUES (?, 2)", queue);
        exec("INSERT INTO PRZYCISK (GABINET_ID, ETYKIETA, KOLOR) VALUES (?, 'Przerwa', '#FF0000')", room);
        // Stores the profile id and name and the room under the keys the screen reads, so it
        // starts with them already chosen.
        context.getSharedPreferences("", Context.MODE_PRIVATE).edit()
                .putInt("ppi2", profile).putString("ppn2", "Dr Nowak").putInt("pri2", room).commit();
        // The Listener is bound before the screen starts, so no notice published during start-up
        // is missed.
        displays = new TestSupport.Listener(CoreRabbitActivity.EXCHANGE_NAME_DEFAULT, CoreRabbitActivity.ROUTING_KEY_DEFAULT);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        patients = activity.findViewById(R.id.lvPatients);
        // setUp returns only once both patients are listed, so every test starts from a loaded
        // screen.
        waitFor("the patients", () -> patients.getAdapter().getCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        // Closed after the screen is destroyed, so the Listener can still receive anything
        // published during teardown.
        displays.close();
    }

    /** The next notice of an operation that reaches the displays. */
    private JSONObject notice(Operation operation) throws Exception {
        // Polls for up to 20 s, 100 ms at a time, idling the main looper each round; messages with
        // another operation are read and dropped, so an earlier notice can't satisfy a later wait.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String body = displays.received.poll(100, TimeUnit.MILLISECONDS);
            // Each body is parsed as JSON and its operation field compared with the enum's name,
            // for example CALL_PATIENT.
            if (body != null && operation.name().equals(new JSONObject(body).getString("operation"))) {
                return new JSONObject(body);
            }
        }
        throw new AssertionError("no " + operation + " notice");
    }

    private void pickPatient(int position) {
        // The row's position is also passed as its item id.
        patients.performItemClick(null, position, position);
    }

    @Test
    public void startShowsTodaysQueueAndAssignsItToTheRoom() throws Exception {
        Spinner queues = activity.findViewById(R.id.spQueues);
        // Only today's queue of the profile is listed; the screen must store it under pqi2 and
        // assign it to the room in the database.
        assertEquals(1, queues.getAdapter().getCount());
        assertEquals(queue, activity.pref.getInt("pqi2", 0));
        assertEquals(room, value("SELECT GABINET_ID FROM KOLEJKA WHERE ID = ?", queue));
        // The title must be the profile name stored in setUp.
        assertEquals("Dr Nowak", activity.getTitle().toString());
        // The one button inserted for the room must appear once loaded.
        waitFor("the buttons", () -> ((GridView) activity.findViewById(R.id.gvButtons)).getAdapter().getCount() == 1);
    }

    @Test
    public void pickingARoomStoresItAndServesTheQueueThere() throws Exception {
        Spinner rooms = activity.findViewById(R.id.spRooms);
        waitFor("the rooms", () -> rooms.getAdapter().getCount() == 2);
        // Picking the second room must store its id under pri2 and then move the queue row to that
        // room.
        rooms.setSelection(1, false);
        waitFor("the room change", () -> activity.pref.getInt("pri2", 0) == otherRoom);
        waitFor("the queue in the room", () -> {
            try {
                // Reads the row again each round, since the update runs in the background.
                return Integer.valueOf(otherRoom).equals(value("SELECT GABINET_ID FROM KOLEJKA WHERE ID = ?", queue));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void statusPickerSavesTheStatusAndTellsTheDisplays() throws Exception {
        pickPatient(0);
        Spinner statuses = activity.findViewById(R.id.spPatientsStatuses);
        // Selects by ordinal. WW must publish a CALL_PATIENT notice for the patient, save the
        // status and count one call.
        statuses.setSelection(PatientStatus.WW.ordinal(), false);
        JSONObject notice = notice(Operation.CALL_PATIENT);
        assertEquals(patient, notice.getJSONObject("message").getInt("id"));
        assertEquals("WW", value("SELECT STATUS FROM PACJENT WHERE ID = ?", patient));
        assertEquals(1, value("SELECT LICZNIK_WYWOLAN FROM PACJENT WHERE ID = ?", patient));

        // Moving on to P must publish PATIENT_ENTERED and set the entry time.
        statuses.setSelection(PatientStatus.P.ordinal(), false);
        notice(Operation.PATIENT_ENTERED);
        assertTrue(value("SELECT DATA_WEJSCIA FROM PACJENT WHERE ID = ?", patient) != null);
    }

    @Test
    public void withoutACurrentPatientTheStatusPickerChangesNothing() throws Exception {
        // No patient is picked, so setting a status must leave the row at N and keep the wait
        // overlay hidden.
        activity.setCurrentPatientStatus(PatientStatus.U.ordinal(), false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("N", value("SELECT STATUS FROM PACJENT WHERE ID = ?", patient));
        assertEquals(View.GONE, activity.findViewById(R.id.includePleaseWait).getVisibility());
    }

    @Test
    public void statusesMapToTheOperationsOfTheDisplays() {
        // From N to WW with 0 calls is a first call; WW again with 1 call is a repeated call.
        assertEquals(Operation.CALL_PATIENT, MainActivity.getOperation(PatientStatus.N, PatientStatus.WW, 0));
        assertEquals(Operation.CALL_PATIENT_AGAIN, MainActivity.getOperation(PatientStatus.WW, PatientStatus.WW, 1));
        assertEquals(Operation.PATIENT_ENTERED, MainActivity.getOperation(PatientStatus.WW, PatientStatus.P, 1));
        assertEquals(Operation.TO_WAITING_ROOM, MainActivity.getOperation(PatientStatus.N, PatientStatus.PO, 0));
        // Going into U, and going from U to A, both count as deleting; from U back to N revokes
        // the delete.
        assertEquals(Operation.PATIENT_DELETED, MainActivity.getOperation(PatientStatus.N, PatientStatus.U, 0));
        assertEquals(Operation.PATIENT_DELETED, MainActivity.getOperation(PatientStatus.U, PatientStatus.A, 0));
        assertEquals(Operation.REVOKE_DELETE_PATIENT, MainActivity.getOperation(PatientStatus.U, PatientStatus.N, 0));
        // A change with no display operation, N to O, gives null.
        assertNull(MainActivity.getOperation(PatientStatus.N, PatientStatus.O, 0));
    }

    @Test
    public void moveViewMovesThePatientToTheTargetQueueAndRoom() throws Exception {
        patients.performLongClick();
        // The long-click listener is called directly for row 0, the first patient, which must open
        // the move panel.
        patients.getOnItemLongClickListener().onItemLongClick(patients, null, 0, 0);
        View move = activity.findViewById(R.id.includeMovePatient);
        assertEquals(View.VISIBLE, move.getVisibility());
        Spinner targets = move.findViewById(R.id.spMoveQueues);
        Spinner rooms = move.findViewById(R.id.spMoveRooms);
        // The move template's single queue is the only target, and both rooms are offered.
        waitFor("the targets", () -> targets.getAdapter().getCount() == 1 && rooms.getAdapter().getCount() == 2);
        rooms.setSelection(1, false);
        ((Spinner) move.findViewById(R.id.spMoveTime)).setSelection(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Read before the move so that the shift can be measured with TIMESTAMPDIFF.
        Object start = value("SELECT DATA_START FROM PACJENT WHERE ID = ?", patient);
        move.findViewById(R.id.btnMoveOK).performClick();
        // The notice must carry the target queue, and the row must now point at the move queue and
        // the second room.
        JSONObject notice = notice(Operation.MOVE_PATIENT);
        assertEquals(moveQueue, notice.getJSONObject("message").getJSONObject("queue").getInt("id"));
        assertEquals(moveQueue, value("SELECT KOLEJKA_ID FROM PACJENT WHERE ID = ?", patient));
        assertEquals(otherRoom, value("SELECT GABINET_ID FROM PACJENT WHERE ID = ?", patient));
        assertEquals(10L, value("SELECT TIMESTAMPDIFF(MINUTE, ?, DATA_START) FROM PACJENT WHERE ID = ?", start, patient));
        // The moved patient leaves this queue's list, which goes from 2 rows to 1, and the panel
        // closes.
        waitFor("the list without the patient", () -> patients.getAdapter().getCount() == 1);
        assertEquals(View.GONE, move.getVisibility());
    }

    @Test
    public void moveWithoutATargetQueueOnlySaysSo() throws Exception {
        // The move panel was never opened, so there is no target queue: OK only shows a toast and
        // the patient stays in its queue.
        pickPatient(0);
        activity.findViewById(R.id.btnMoveOK).performClick();
        assertEquals(activity.getString(R.string.no_target_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(queue, value("SELECT KOLEJKA_ID FROM PACJENT WHERE ID = ?", patient));

        // The panel is shown by hand only to check that cancel hides it.
        activity.findViewById(R.id.includeMovePatient).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnMoveCancel).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.includeMovePatient).getVisibility());
    }

    @Test
    public void aButtonSendsItsMessageToTheDisplays() throws Exception {
        GridView buttons = activity.findViewById(R.id.gvButtons);
        waitFor("the buttons", () -> buttons.getAdapter().getCount() == 1);
        // Clicking the tile must publish a TERMINAL_CALL carrying the button's label and start
        // vibration.
        buttons.performItemClick(null, 0, 0);
        JSONObject notice = notice(Operation.TERMINAL_CALL);
        assertEquals("Przerwa", notice.getJSONObject("message").getJSONObject("callMessage").getString("label"));
        assertTrue(shadowOf((android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // a tile of the red button, recycled for a button with no colour, loses the red
        ButtonsAdapter adapter = (ButtonsAdapter) buttons.getAdapter();
        // A fresh tile for the red button has a colour filter on its background.
        View tile = adapter.getView(0, null, buttons);
        assertNotNull(tile.getBackground().getCurrent().getColorFilter());
        CallMessage plain = new CallMessage();
        plain.setLabel("Koniec");
        // An empty panel colour stands for a button without colour.
        plain.setPanelColor("");
        Message button = new Message();
        button.setCallMessage(plain);
        adapter.add(button);
        // Passing the red tile as convertView for the plain button must clear the filter.
        assertNull(adapter.getView(1, tile, buttons).getBackground().getCurrent().getColorFilter());
    }

    @Test
    public void aNoticeFromElsewhereRefreshesThePatients() throws Exception {
        // The third patient is inserted straight into the database, so only a refresh can make it
        // appear.
        exec("INSERT INTO PACJENT (KOLEJKA_ID, NUMER) VALUES (?, 3)", queue);
        byte[] notice = "{\"operation\":\"ADD_PATIENT\"}".getBytes(StandardCharsets.UTF_8);
        // Publishes the notice again every round, 200 ms apart, until the list shows 3 rows; any
        // single delivery that triggers a refresh is enough.
        waitFor("the new patient", () -> {
            try {
                displays.channel.basicPublish(CoreRabbitActivity.EXCHANGE_NAME_DEFAULT, CoreRabbitActivity.ROUTING_KEY_DEFAULT, null, notice);
                Thread.sleep(200);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return patients.getAdapter().getCount() == 3;
        });

        byte[] version = "{\"version\":230}".getBytes(StandardCharsets.UTF_8);
        // A message with a version field must queue a CHECK_UPDATE action.
        displays.channel.basicPublish(CoreRabbitActivity.EXCHANGE_NAME_DEFAULT, CoreRabbitActivity.ROUTING_KEY_DEFAULT, null, version);
        waitFor("the update check", () -> activity.isExistsAction(QueueAction.Type.CHECK_UPDATE));
    }

    @Test
    public void pickersHideThemselvesAfterUse() {
        Spinner queues = activity.findViewById(R.id.spQueues);
        // The queues button must show the queue picker.
        activity.findViewById(R.id.btnQueues).performClick();
        assertEquals(View.VISIBLE, queues.getVisibility());
        // Adding the same hide action twice must leave only one action under that id.
        activity.addActionHidePatientsStatuses(60000);
        activity.addActionHidePatientsStatuses(60000);
        assertEquals(1, activity.getActionsById(MainActivity.ACTION_ID_HIDE_PATIENTS_STATUSES, null).size());
        // The 300 ms hide must run and hide the picker while the 60 s status action is still
        // pending.
        activity.addActionHideQueues(300);
        assertEquals(1, activity.getActionsById(MainActivity.ACTION_ID_HIDE_QUEUES, null).size());
        waitFor("the queue picker to hide", () -> queues.getVisibility() == View.GONE);
        assertEquals(1, activity.getActionsById(MainActivity.ACTION_ID_HIDE_PATIENTS_STATUSES, null).size());
    }

    @Test
    public void anInvalidPasswordOpensTheSettings() throws Exception {
        // Destroys the first screen, stores a wrong password and then builds a second screen.
        controller.destroy();
        TestSupport.storeLogin(activity, "wrong");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity second = controller.get();
        // peekNextStartedActivity leaves the intent in place, so each round sees the same next
        // start until the settings screen is requested.
        waitFor("the settings", () -> {
            android.content.Intent next = shadowOf(second).peekNextStartedActivity();
            // the permission request, started first, has no component
            return next != null && next.getComponent() != null
                    && SettingsActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
