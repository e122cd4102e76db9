/*
 * Robolectric tests that run a recording activity against a live database server: queued queries
 * and their callbacks, the connection cipher, queries that do not wait on one another,
 * transactions, login and connection errors, the version check, the chunked update download and
 * install, and the licence read. Each test clears the database, stores a login and builds a fresh
 * activity; effects are checked through the rows returned, the activity's recorded events and the
 * started installer intent.
 */
package pl.torritor.queuecore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torritor.queuemanager.TestSupport.exec;
import static pl.torritor.queuemanager.TestSupport.waitFor;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuemanager.TestSupport;

/** The database runner, the update check and download, and the licence read. */
@RunWith(RobolectricTestRunner.class)
public class CoreDatabaseActivityTest {
    /**
     * The controller is kept so tearDown can destroy the activity, which is needed once a test
     * replaces it.
     */
    private ActivityController<RecordingActivity> controller;
    private RecordingActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database with a stored login, so the data of one test
        // does not leak into another.
        TestSupport.clearDatabase();
        TestSupport.storeLogin(RuntimeEnvironment.getApplication(), TestSupport.PASSWORD);
        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Runs sql under id 900 and returns the NAZWA column of each row; a null list becomes an empty
     * one, so a failed query reads as no rows.
     */
    private List<String> names(String sql) {
        AtomicReference<List<HashMap>> rows = new AtomicReference<>();
        activity.query(900, sql, (success, list) -> rows.set(list == null ? new ArrayList<>() : list));
        waitFor("the rows", () -> rows.get() != null);
        List<String> names = new ArrayList<>();
        for (HashMap row : rows.get()) {
            names.add(String.valueOf(row.get("NAZWA")));
        }
        return names;
    }

    @Test
    public void queuedSqlReachesResultAndCallback() throws Exception {
        exec("INSERT INTO GABINET (NAZWA, NUMER) VALUES ('Gabinet', 7)");
        AtomicReference<List<HashMap>> rows = new AtomicReference<>();
        // The callback gets the rows as maps from column name to value.
        activity.query(100, "SELECT NAZWA, NUMER FROM GABINET", (success, list) -> rows.set(list));
        waitFor("the callback", () -> rows.get() != null);
        assertEquals("Gabinet", rows.get().get(0).get("NAZWA"));
        // The number column arrives as an Integer, so it equals 7 and not the string "7".
        assertEquals(7, rows.get().get(0).get("NUMER"));
        // Besides the callback, the activity records a result event under the request id.
        assertTrue(activity.has("result:100"));

        // The server offers TLS (scripts/services.sh), and the runner's connection takes it.
        AtomicReference<List<HashMap>> cipher = new AtomicReference<>();
        // The session status reports the cipher in use; an empty value would mean the connection
        // is not encrypted.
        activity.query(101, "SELECT VARIABLE_VALUE FROM information_schema.SESSION_STATUS"
                + " WHERE VARIABLE_NAME = 'Ssl_cipher'", (success, list) -> cipher.set(list));
        waitFor("the cipher", () -> cipher.get() != null);
        assertFalse(String.valueOf(cipher.get().get(0).get("VARIABLE_VALUE")).isEmpty());
    }

    @Test
    public void aQueryWaitsNeitherForASlowOneNorForTheEndOfADisconnectedWorker() throws Exception {
        AtomicReference<Boolean> slow = new AtomicReference<>();
        // The first query sleeps for two seconds; the 500 ms pause lets it start before the second
        // is queued.
        activity.query(1, "SELECT SLEEP(2)", (success, list) -> slow.set(success));
        Thread.sleep(500);
        long start = System.currentTimeMillis();
        activity.query(2, "SELECT 2", null);
        // Queueing the second query takes under a second although the first is still sleeping, so
        // query does not block the caller.
        assertTrue(System.currentTimeMillis() - start < 1000);
        waitFor("the slow query", () -> slow.get() != null);

        // the worker that a disconnect ends must not close the connection of the next one
        activity.disconnectFromDatabase();
        // After disconnectFromDatabase the next query must still succeed and not lose its
        // connection when the old worker ends.
        AtomicReference<Boolean> after = new AtomicReference<>();
        activity.query(3, "SELECT SLEEP(1)", (success, list) -> after.set(success));
        Thread.sleep(300);
        waitFor("the query after the disconnect", () -> after.get() != null);
        AtomicReference<Boolean> next = new AtomicReference<>();
        activity.query(4, "SELECT 4", (success, list) -> next.set(success));
        waitFor("the next query", () -> next.get() != null);
        // Both the query sent right after the disconnect and the one after it have to report
        // success.
        assertTrue(after.get() && next.get());
    }

    @Test
    public void transactionsCommitOrRollBack() {
        activity.startTransaction();
        activity.query(1, "INSERT INTO GABINET (NAZWA) VALUES ('undone')", null);
        // Rolling back removes the row inserted since startTransaction.
        activity.rollbackTransaction();
        activity.startTransaction();
        activity.query(2, "INSERT INTO GABINET (NAZWA) VALUES ('kept')", null);
        // endTransaction commits, so only the second row stays in the table.
        activity.endTransaction();
        assertEquals(List.of("kept"), names("SELECT NAZWA FROM GABINET"));

        AtomicReference<Boolean> failed = new AtomicReference<>();
        activity.startTransaction();
        activity.query(3, "INSERT INTO GABINET (NAZWA) VALUES ('lost')", null);
        // A failing statement inside a transaction reports success false to its callback and
        // records a queryError event under its id.
        activity.query(4, "INSERT INTO NO_SUCH_TABLE VALUES (1)", (success, list) -> failed.set(!success));
        waitFor("the failed statement", () -> failed.get() != null);
        assertTrue(failed.get());
        assertTrue(activity.has("queryError:4"));
        // The row inserted just before the failure is gone too, so a failed statement rolls back
        // the open transaction.
        assertEquals(List.of("kept"), names("SELECT NAZWA FROM GABINET"));
    }

    @Test
    public void anInvalidLoginAndAnUnreachableServerAreReported() {
        // Setting the password field on the activity makes the next connection use it.
        activity.password = "wrong";
        activity.query(1, "SELECT 1", null);
        waitFor("the login error", () -> activity.has("error:SQL_INVALID_LOGIN_OR_PASSWORD"));
        // The first activity is destroyed before a second one is built, and tearDown then destroys
        // the second.
        controller.destroy();

        controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        activity = controller.get();
        // Port 1 makes the connection fail, so a connect error event is expected.
        activity.port = 1;
        AtomicReference<Boolean> answer = new AtomicReference<>();
        activity.query(1, "SELECT 1", (success, list) -> answer.set(success));
        waitFor("the connect error", () -> activity.has("error:CONNECT"));
        waitFor("the callback", () -> answer.get() != null);
        // The callback is still called, with success false, when the connection cannot be made.
        assertFalse(answer.get());
    }

    @Test
    public void updateCheckComparesTheServerVersion() throws Exception {
        // The version row is set before each check, and each check is queued as an action with no
        // delay.
        exec("INSERT INTO APLIKACJA VALUES (230)");
        activity.addAction(QueueAction.checkUpdate(0));
        // 230 on the server is reported as a newer version.
        waitFor("a newer version", () -> activity.has("newVersion:230"));
        exec("UPDATE APLIKACJA SET WERSJA = 100");
        activity.addAction(QueueAction.checkUpdate(0));
        // 100 is reported as a server too old.
        waitFor("a server too old", () -> activity.has("tooOld:100"));
        exec("UPDATE APLIKACJA SET WERSJA = 229");
        activity.addAction(QueueAction.checkUpdate(0));
        // 229 counts as neither newer nor too old, so no update is reported.
        waitFor("no update", () -> activity.has("notAvailable"));
    }

    @Test
    public void downloadJoinsTheChunksRenamesTheFileAndOpensTheInstaller() throws Exception {
        // The file is stored as numbered chunks; chunk 2 is left out at first, so the download has
        // to fail.
        exec("INSERT INTO APLIKACJA_INSTALACJA VALUES ('APK', 1, ?)", (Object) "abc".getBytes());
        exec("INSERT INTO APLIKACJA_INSTALACJA VALUES ('APK', 3, ?)", (Object) "ghi".getBytes());
        activity.startDownloadUpdate("APK", "queue-terminal");
        // A gap in the chunk numbers ends the download with an error rather than a partial file.
        waitFor("the download without its second chunk", () -> activity.has("error:UPDATE_DOWNLOAD"));
        exec("INSERT INTO APLIKACJA_INSTALACJA VALUES ('APK', 2, ?)", (Object) "def".getBytes());
        activity.startDownloadUpdate("APK", "queue-terminal");
        waitFor("the install", () -> activity.events.stream().anyMatch(e -> e.startsWith("install:")));
        // The event is install: followed by the path, so substring(8) cuts off those eight
        // characters.
        String path = activity.events.stream().filter(e -> e.startsWith("install:")).findFirst().get().substring(8);
        assertTrue(path.endsWith(File.separator + "queue-terminal.apk"));
        // The three chunks are joined in chunk order into abcdefghi.
        assertEquals("abcdefghi", new String(Files.readAllBytes(new File(path).toPath())));
        // The .download file is renamed to .apk, so no file is left under the old name.
        assertFalse(new File(path.replace(".apk", ".download")).exists());

        // The installer is started from another thread, so the test waits for the next started
        // activity before reading it.
        waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void licenceMissingWrongOrUnreadableIsRefused() throws Exception {
        // With no row in the licence table, the read reports that there is no licence.
        activity.queryGetLicence();
        waitFor("no licence", () -> activity.has("noLicence"));
        exec("INSERT INTO LICENCJA (LICENCJA_TYP, LICENCJA) VALUES ('P', "
                + "'<licence><content>PGxpY2VuY2UvPg==</content><crc>0123</crc></licence>')");
        activity.queryGetLicence();
        // A readable licence whose crc does not check out is reported with code 1.
        waitFor("a wrong crc", () -> activity.has("invalidLicence:1"));
        exec("INSERT INTO LICENCJA (LICENCJA_TYP, LICENCJA) VALUES ('P', 'not a licence')");
        activity.queryGetLicence();
        // A value that cannot be read as a licence at all is reported with code 2.
        waitFor("an unreadable licence", () -> activity.has("invalidLicence:2"));
    }
}
