/*
 * Exercises app-level behaviour against Robolectric shadows: the Wi-Fi picker fed by fake scan
 * results and network callbacks, the crash handler and its log screen, the receiver for boot and
 * package replacement, and the file log switched on by the storage permission. Each test builds
 * its own screens and drives the main looper by hand, so broadcasts and posted work run only at
 * the idle calls. Results are read through shadows: toasts, dialogs, started intents and
 * registered network callbacks.
 */
package pl.torritor.queuemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.prilerix.cbprmobile.util.UtilUncaughtException;
import com.prilerix.cbprmobile.util.file.UtilFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.torritor.queuecore.QueueAction;
import pl.torritor.queuecore.ui.CoreWiFiActivity;
import pl.torritor.queuecore.util.Log;
import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.TestSupport;

/** Wi-Fi screen (10), crash log (11), boot (12), file log and permissions (13). */
@RunWith(RobolectricTestRunner.class)
public class AppSystemTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void wifiScreenScansPicksAndReportsAFailedThenASuccessfulConnection() {
        // One fake network in the scan results; the scan broadcast below makes the screen read it,
        // giving exactly one list row.
        ScanResult network = new ScanResult();
        network.SSID = "Przychodnia";
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(network));
        CoreWiFiActivity activity = Robolectric.buildActivity(CoreWiFiActivity.class).setup().get();
        // Runs a second of looper time so any delayed start-up work has happened before the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lvWiFi);
        assertEquals(1, list.getAdapter().getCount());

        // Picking the row must copy its SSID into the connect form.
        list.performItemClick(null, 0, 0);
        assertEquals("Przychodnia", ((EditText) activity.findViewById(R.id.etConnectSSID)).getText().toString());
        Button connect = activity.findViewById(R.id.btnConnect);
        // Connecting with an empty password must only show a toast.
        connect.performClick();
        assertEquals(activity.getString(R.string.enter_valid_password), ShadowToast.getTextOfLatestToast());
        EditText password = activity.findViewById(R.id.etWiFiPassword);
        password.setText("tajne");
        // Deleting the last character of the five leaves four, and the connect button must still
        // be enabled.
        password.getText().delete(4, 5);
        assertTrue(connect.isEnabled());

        connect.performClick();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Fails every registered network request; the screen must show the failure toast and keep
        // the connect form visible.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onUnavailable();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.includeWiFiConnect).getVisibility());

        // a new try replaces the request of the failed one; its later callbacks are no failure
        connect.performClick();
        // Only one callback may stay registered, so the earlier request has been released and the
        // remaining one belongs to the new try.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        // Sends a success sequence for network 1: available, capabilities changed, not blocked.
        // The screen must report success and finish.
        callback.onAvailable(wifi);
        callback.onCapabilitiesChanged(wifi, ShadowNetworkCapabilities.newInstance());
        callback.onBlockedStatusChanged(wifi, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.connection_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void crashSavesItsLogOpensTheLogScreenAndTheNextStartClearsIt() {
        // Calls the installed default handler directly, as a crash on this thread would; it must
        // save a log containing the message and start LogActivity.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("awaria"));
        assertTrue(UtilUncaughtException.loadLog(app).contains("awaria"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), next.getComponent().getClassName());

        LogActivity log = Robolectric.buildActivity(LogActivity.class, next).setup().get();
        Button exit = log.findViewById(R.id.btnExit);
        // The exit button's tint must be the primary colour.
        assertEquals(log.getColor(R.color.primary), exit.getBackgroundTintList().getDefaultColor());
        exit.performClick();
        assertTrue(log.isFinishing());

        // Building SettingsActivity is expected to clear the saved log, so loadLog returns null
        // afterwards.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNull(UtilUncaughtException.loadLog(app));
    }

    @Test
    public void bootQueuesTheUpdateCheckAndAReplacedPackageOpensTheMainScreen() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Checks the manifest: the first receiver matched for BOOT_COMPLETED in this package must
        // be TerminalBootReceiver.
        assertEquals(TerminalBootReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        TestSupport.storeLogin(app, TestSupport.PASSWORD);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // No update check is queued before the boot broadcast, so the assertion after it shows
        // that the receiver queued one on the running screen.
        assertFalse(screen.isExistsAction(QueueAction.Type.CHECK_UPDATE));
        new TerminalBootReceiver().onReceive(app, boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isExistsAction(QueueAction.Type.CHECK_UPDATE));

        // A package-replaced broadcast must start MainActivity with FLAG_ACTIVITY_NEW_TASK, which
        // Android requires for a start from a non-activity context.
        new TerminalBootReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void grantedStorageStartsTheHourlyFileLog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denied result must show a dialog.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());

        // Grants the permission in the shadow first so that the granted result can actually write
        // files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        try {
            // One debug line must land in a single file, in a logs folder named after the package.
            Log.d("Test", "do pliku");
            File[] files = new File(UtilFile.getDirectoryRoot() + "logs" + File.separator + app.getPackageName()).listFiles();
            assertEquals(1, files.length);
            // The file name must be eight digits, an underscore, two digits and then the suffix
            // matched literally.
            assertTrue(files[0].getName().matches("\\d{8}_\\d{2}_v5\\.81\\.229\\.txt"));
            assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains(" D/Test: do pliku"));
        } finally {
            // Turns file logging off again so later tests don't write to the log folder.
            Log.setEnabled(false);
        }
    }
}
