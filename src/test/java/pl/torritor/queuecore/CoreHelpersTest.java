/*
 * Robolectric tests that pin the observable behaviour of the shared helpers: the action runner's
 * timing and de-duplication, saved display properties, the accessibility node tree, the UI helpers
 * (toast, dialog, notification channels, volume, vibration, permissions, date and time pickers),
 * and the plain conversion, date and encryption utilities. Each test drives a helper through its
 * public calls and checks the result through Robolectric shadows or plain assertions.
 */
package pl.torritor.queuecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.app.AlertDialog;

import com.prilerix.cbprmobile.security.CbprPermissions;
import com.prilerix.cbprmobile.util.DateUtil;
import com.prilerix.cbprmobile.util.UIUtil;
import com.prilerix.cbprmobile.util.UtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import pl.torritor.accessibility.node.Node;
import pl.torritor.accessibility.node.Nodes;
import pl.torritor.queuecore.util.AES;
import pl.torritor.queuemanager.TestSupport;
import pl.torritor.queuemanager.ui.SettingsActivity;

/** The runner (14), display properties (19), accessibility tree (20), UI (21) and plain (22) helpers. */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {
    /**
     * Shared application context that the property, channel, audio and encryption helpers run
     * against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runnerRunsDelayedPeriodicUniqueAndMultipleActions() throws Exception {
        // A copy-on-write list, because runAction is called on the runner's own thread while the
        // test thread reads the list.
        List<QueueAction> ran = new CopyOnWriteArrayList<>();
        // Overriding runAction records each action instead of carrying it out, so only the
        // scheduling is tested.
        QueueRunner runner = new QueueRunner() {
            @Override
            public void runAction(QueueAction action) {
                ran.add(action);
            }
        };
        runner.addAction(QueueAction.login(400));
        // Adding a second login is ignored, so the count stays at one.
        runner.addAction(QueueAction.login(400));
        assertEquals(1, runner.getCountActions());
        runner.addAction(QueueAction.speak("a", 0));
        runner.addAction(QueueAction.speak("b", 0));
        // A ping with a 150 ms delay keeps running and is expected at least twice.
        runner.addAction(QueueAction.ping(150));
        long start = System.currentTimeMillis();
        // The clock starts before the thread does, so the elapsed time it measures covers the
        // login's 400 ms delay.
        runner.startThread("test");
        TestSupport.waitFor("the delayed action", () -> ran.stream().anyMatch(a -> a.getType() == QueueAction.Type.LOGIN));
        // The login may not run before its 400 ms delay has passed.
        assertTrue(System.currentTimeMillis() - start >= 400);
        // Unlike the two logins, two speak actions are both kept and both run.
        assertEquals(2, ran.stream().filter(a -> a.getType() == QueueAction.Type.SPEAK).count());
        TestSupport.waitFor("the periodic action", () -> ran.stream().filter(a -> a.getType() == QueueAction.Type.PING).count() >= 2);
        assertTrue(runner.isExistsAction(QueueAction.Type.PING));
        // After it runs, the login is gone from the queue, while the periodic ping is still there.
        assertFalse(runner.isExistsAction(QueueAction.Type.LOGIN));
        runner.stopThread();
        // the ads factories both take seconds
        assertEquals(30000, QueueAction.hideAds(30).getDelay());
    }

    @Test
    public void displayPropertiesAreSavedAndLoaded() {
        // load returns null while nothing has been saved yet.
        assertNull(QueueScreenProperties.load(app));
        QueueScreenProperties properties = new QueueScreenProperties();
        properties.setName("Poczekalnia");
        properties.save(app);
        QueueScreenProperties loaded = QueueScreenProperties.load(app);
        assertEquals("Poczekalnia", loaded.getName());
        // The volume was never set but comes back as 100, so 100 is the default.
        assertEquals(100, loaded.getVolume());
    }

    @Test
    public void accessibilityTreeIsCollectedSearchedAndWritten() {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        root.setPackageName("pl.app");
        root.setClassName("android.widget.LinearLayout");
        root.setText("Start");
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setClassName("android.widget.Button");
        // The text uses a non-breaking space so that equalsText can be checked against a plain
        // space.
        button.setText("Dalej\u00A0teraz");
        button.setClickable(true);
        // The shadow attaches the button as the root's only child, which gives the tree its two
        // levels.
        shadowOf(root).addChild(button);
        AccessibilityService service = new AccessibilityService() {
            @Override
            public void onAccessibilityEvent(AccessibilityEvent event) {
            }

            @Override
            public void onInterrupt() {
            }

            // Nodes reads the tree through this method, so the hand-built root stands in for the
            // active window.
            @Override
            public AccessibilityNodeInfo getRootInActiveWindow() {
                return root;
            }
        };

        Nodes nodes = new Nodes(service);
        // The path 0,0 is the root and then its first child.
        Node found = nodes.getNodeByIndexes(new int[]{0, 0});
        assertEquals("Dalej\u00A0teraz", found.getText());
        // The button is found by the root's package and class names together with its own text,
        // and the same instance comes back.
        assertSame(found, nodes.getNode("pl.app", "android.widget.LinearLayout", "Dalej\u00A0teraz"));
        assertSame(found.getParent(), nodes.getNode("pl.app", "android.widget.LinearLayout", "Start"));
        // An index past the last root gives null and does not throw.
        assertNull(nodes.getNodeByIndexes(new int[]{1}));
        // A non-breaking space matches a plain space, but a shorter text is not a match.
        assertTrue(found.equalsText("Dalej teraz"));
        assertFalse(found.equalsText("Dalej"));
        assertTrue(found.isButton());
        String json = nodes.toJson();
        assertTrue(json.contains("Dalej"));
        // The JSON keeps the node text but has no parent field.
        assertFalse(json.contains("parent"));
    }

    @Test
    public void uiHelpersShowRingRestoreAndAsk() throws Exception {
        // UIUtil needs a real activity to show dialogs from, so one is built and brought through
        // setup.
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        UIUtil ui = new UIUtil(activity, new Handler(Looper.getMainLooper()));
        ui.showToast("Zapisano");
        assertEquals("Zapisano", ShadowToast.getTextOfLatestToast());

        List<UIUtil.Result.Type> answers = new CopyOnWriteArrayList<>();
        // The callback gets the type of the pressed button; the second label goes on the negative
        // button.
        ui.showDialog("Uwaga", "Pytanie", new String[]{"Tak", "Nie"}, (type, data) -> answers.add(type));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The answer arrives on the main looper only after it is idled, so the list is checked
        // after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(UIUtil.Result.Type.NEGATIVE), answers);

        // After registering, the channel can be looked up by its id; after unregistering, the
        // lookup gives null.
        UtilService.registerChannel(app, "queue", "Kolejka", "", NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("queue"));
        UtilService.unregisterChannel(app, "queue");
        assertNull(nm.getNotificationChannel("queue"));

        // Notification policy access is granted first, before the volume helper changes the
        // stream.
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // 100 percent of the volume sets the music stream to its maximum.
        ui.startAudioVolume(100);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        ui.stopAudioVolume();
        // The old level comes back only after two seconds of main-looper time, which shows the
        // restore is posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The shadow has to report a vibrator, or vibrate would have nothing to start.
        shadowOf(app.getSystemService(Vibrator.class)).setHasVibrator(true);
        ui.vibrate();
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());

        CbprPermissions perms = new CbprPermissions(app);
        // Location is reported as not granted until the shadow application grants it.
        assertFalse(perms.isGranted(CbprPermissions.Type.LocationFine));
        shadowOf(app).grantPermissions(CbprPermissions.Type.LocationFine.value());
        assertTrue(perms.isGranted(CbprPermissions.Type.LocationFine));
    }

    @Test
    public void datePickersWriteThePickedDateAndTime() {
        android.widget.EditText field = new android.widget.EditText(app);
        UIUtil ui = new UIUtil(app, new Handler(Looper.getMainLooper()));
        // false asks for a date only, so a single date picker is expected.
        ui.setEditTextDateOrTime(field, false, null, null);
        field.performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 comes out as 12 in the field, because the picker counts months from zero.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-24", field.getText().toString());

        android.widget.EditText dateTime = new android.widget.EditText(app);
        // true chains a time picker after the date picker, and the field gets the date followed by
        // hours and minutes.
        ui.setEditTextDateOrTime(dateTime, true, null, null);
        dateTime.performClick();
        picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker opens only once the date dialog's positive click has been processed on
        // the looper.
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-01-05 13:45", dateTime.getText().toString());
    }

    @Test
    public void plainHelpersConvertAndDigest() throws Exception {
        // MD5 of abc, written as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5("abc".getBytes()));
        // bytesToHex, by contrast, writes uppercase digits, two for each byte.
        assertEquals("0AFF", Utils.bytesToHex(new byte[]{0x0A, (byte) 0xFF}));
        assertEquals("abc", new String(Utils.base64Decode("YWJj")));
        // 0x800080FF becomes #800080: the prefix goes and the last two digits are dropped, while a
        // plain colour name is returned as it is.
        assertEquals("#800080", Utils.toColorHtml("0x800080FF"));
        assertEquals("red", Utils.toColorHtml("red"));
        File bom = File.createTempFile("bom", ".txt");
        // The expected string fixes how loadFileAsString reads these written bytes: the three
        // leading bytes do not show up in the text.
        Files.write(bom.toPath(), new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'z', (byte) 0xC3, (byte) 0xB3, 'l', 'w'});
        assertEquals("zólw", Utils.loadFileAsString(bom.getPath()));
        // Robolectric's default network state counts as connected.
        assertTrue(Utils.isNetworkConnected(app));

        assertEquals("2026-12-17", DateUtil.toString(DateUtil.fromString("2026-12-17", "yyyy-MM-dd"), "yyyy-MM-dd"));
        // A start time 1000 ms in the past is past a 500 ms limit.
        assertTrue(DateUtil.isTimeElapsed(System.currentTimeMillis() - 1000, 500));
        // A start time of zero counts as not elapsed, though it is far in the past.
        assertFalse(DateUtil.isTimeElapsed(0, 500));

        // Separate AES instances read each other's output, so the key is not held by one instance
        // alone.
        byte[] secret = new AES(app).encrypt("hasło".getBytes());
        assertEquals("hasło", new String(new AES(app).decrypt(secret)));
        // Input that cannot be decrypted gives null rather than an exception.
        assertNull(new AES(app).decrypt(new byte[]{1, 2, 3}));
    }
}
