/*
 * Gathers Android UI helpers around one Context and one Handler: notifications with optional sound
 * and broadcasts, alert, list, input and password dialogs, date and time pickers bound to an
 * EditText, media playback with a temporary volume boost, vibration, keyboard control and bitmap
 * downsampling. Notification sound runs from showNotification to playSoundNotification and then
 * playSound, which raises the notification and music volumes through startAudioVolume and can
 * schedule stopAudioVolume to restore them two seconds later. Several pieces of state are shared:
 * one tracked dialog field that each showDialog or showDialogList call replaces, a calendar used
 * by both pickers, and a map of cached players that destroy releases. The sound-resource map must
 * be filled through setSoundResourceId before notification or error sounds are played.
 */
package com.prilerix.cbprmobile.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UIUtil {

    private static final String TAG = UIUtil.class.getSimpleName();
    /**
     * Context for every system service, dialog, toast, broadcast and MediaPlayer created here;
     * dialogs use it directly, so it has to be one that can show windows.
     */
    private Context mContext;
    private NotificationManager notificationManager;

    private static final long TIME_MILLIS_VIBRATE_ON = 600;
    private static final long TIME_MILLIS_VIBRATE_OFF = 300;

    /**
     * Notification ids are offsets from this base. Offsets 1 through 12 are each used once, giving
     * distinct ids 4568 to 4579, and the two ids defined separately fall outside that range.
     * NotificationManager.notify with an id that is already showing replaces that notification, so
     * ids must stay distinct.
     */
    public static final int NOTIFICATION_ID_SMS = 4567;
    public static final int NOTIFICATION_ID_NEW_VERSION_AVAILABLE = NOTIFICATION_ID_SMS + 1;
    public static final int NOTIFICATION_ID_SERVICE_STOP = NOTIFICATION_ID_SMS + 2;
    public static final int NOTIFICATION_ID_INCOMING_CALL = NOTIFICATION_ID_SMS + 4;
    public static final int NOTIFICATION_ID_RECORDING_LIMIT = NOTIFICATION_ID_SMS + 3;
    public static final int NOTIFICATION_ID_DEFAULT_SMS_APP = NOTIFICATION_ID_SMS + 5;
    public static final int NOTIFICATION_ID_AIRPLANE = NOTIFICATION_ID_SMS + 6;
    public static final int NOTIFICATION_ID_LOCATION_SYSTEM_OFF = NOTIFICATION_ID_SMS + 7;
    public static final int NOTIFICATION_ID_SMS_LOCATION_ON = NOTIFICATION_ID_SMS + 8;
    public static final int NOTIFICATION_ID_SMS_LOCATION_OFF = NOTIFICATION_ID_SMS + 9;
    public static final int NOTIFICATION_ID_BLUETOOTH_CONNECTION_FAILED = NOTIFICATION_ID_SMS + 10;
    public static final int NOTIFICATION_ID_NEW_VERSION_AVAILABLE_ASM = NOTIFICATION_ID_SMS + 11;
    public static final int NOTIFICATION_ID_NEW_VERSION_AVAILABLE_SMS_APP = NOTIFICATION_ID_SMS + 12;
    public static final int NOTIFICATION_ID_NO_CONFIG = 9532;
    /**
     * Action of the broadcast sent when a notification is shown; receivers find the id under
     * EXTRA_NOTIFICATION_ID, together with any other extras of the content intent.
     */
    public static final String ACTION_NOTIFICATION = "pl.torritor.launcher.action.ACTION_NOTIFICATION";
    /**
     * Action of the broadcast sent by cancelNotification when sendBroadcast is true; it carries
     * only the id extra.
     */
    public static final String ACTION_NOTIFICATION_CANCEL = "pl.torritor.launcher.action.ACTION_NOTIFICATION_CANCEL";
    /**
     * Key under which the notification id is put both into the content intent and into each
     * notification broadcast.
     */
    public static final String EXTRA_NOTIFICATION_ID = "pl.torritor.launcher.extra.notification_id";
    public static final String EXTRA_NOTIFICATION_DATA = "pl.torritor.launcher.extra.notification_data";
    public static final int NOTIFICATION_ID_CONNECTION = 1337 + 4019;

    public static final int NOTIFICATION_REQUEST_CODE = 1234;

    //blinking notification led
    private int colorNotification;
    private int timeMillisOn = 200;
    private int timeMillisOff = 500;
    /**
     * Players cached by raw resource id when playSound is called with cache true; they stay alive
     * for reuse until destroy releases them.
     */
    private HashMap<Integer, MediaPlayer> players = new HashMap<>();

    /**
     * Volumes saved before startAudioVolume raises them. The value -1 means nothing is saved, so
     * the first call stores the current value and later calls do not overwrite it until the
     * restore resets both to -1.
     */
    private int originalVolumeNotification = -1;
    private int originalVolumeMusic = -1;

    private UtilAudio audio;
    private Vibrator vibra;

    /**
     * Gate checked by playSoundNotification; when false, neither sound nor vibration happens for
     * notifications.
     */
    private boolean canPlaySoundNotification = true;
    /**
     * Records that Do Not Disturb was on when startAudioVolume switched it off, so the delayed
     * restore in stopAudioVolume can switch it back on.
     */
    private boolean isDoNotDisturb;

    /**
     * dialog is the single tracked dialog replaced by showDialog and showDialogList;
     * dialogPassword and dialogInput each hold the last dialog of their kind, so their close
     * methods act only on the most recent one.
     */
    private AlertDialog dialog, dialogPassword, dialogInput;
    /**
     * Shared by the date and time pickers: the date callback writes year, month and day here, and
     * the time callback then adds hour and minute to the same instance before the value is stored.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * True while a volume restore is pending. During that window startAudioVolume does nothing and
     * further stopAudioVolume calls are ignored.
     */
    private boolean isDynamicVolumeStarted;
    /**
     * Handler supplied by the caller; every delayed action in this class (volume restore,
     * runDelayed, keyboard show and hide, dialog close) runs on its thread after the given delay.
     */
    private Handler handler;
    /**
     * Maps each SoundRes to a raw resource id; values of zero or below count as unset, and
     * getResId throws for them.
     */
    private HashMap<SoundRes, Integer> resourcesIds = new HashMap<>();

    /**
     * Looks up the notification and vibrator services once and creates the UtilAudio helper; each
     * SoundRes starts at -1, so the sound methods throw until setSoundResourceId supplies real
     * ids.
     */
    public UIUtil(Context context, Handler handler) {
        this.handler = handler;
        this.colorNotification = Color.RED;

        this.mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        vibra = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        audio = new UtilAudio(mContext);

        resourcesIds.put(SoundRes.INCOMING_CALL, -1);
        resourcesIds.put(SoundRes.SMS, -1);
        resourcesIds.put(SoundRes.WARNING, -1);
        resourcesIds.put(SoundRes.ERROR, -1);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Shrinks the text size when the text is wider than 70% of the box
     */
    public static void applyTextSize(TextView textView, String text, float desiredTextSize,
                                     float boxAreaSize) {
        float widthInPixels;
        float maxTextWidth;
        float currentFontSize;

        // Example: text 300 px wide at size 30 in a 200 px box gives a limit of 140 px; 300
        // exceeds 140, so the size becomes 140 / 300 * 30 = 14 px.
        widthInPixels = getTextWidthInPixels(text, desiredTextSize);
        maxTextWidth = boxAreaSize * 0.7F;
        if (widthInPixels > maxTextWidth) {
            // Text width grows in proportion to font size, so scaling the size by maxTextWidth /
            // widthInPixels brings the text to about 70% of the box. When the text already fits,
            // the view keeps whatever size it had and desiredTextSize is not applied.
            currentFontSize = maxTextWidth / widthInPixels * desiredTextSize;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentFontSize);
        }
    }

    /**
     * Measures with a new Paint that uses the default typeface, not the TextView's own font, so
     * the result approximates the width that will be drawn.
     */
    public static float getTextWidthInPixels(String text, float textSize) {
        Paint textPaint;

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        return textPaint.measureText(text);
    }

    public Handler getHandler() {
        return handler;
    }

    public void setColorNotification(int colorNotification) {
        this.colorNotification = colorNotification;
    }

    public void setNotificationBlink(int timeMillisOn, int timeMillisOff) {
        this.timeMillisOn = timeMillisOn;
        this.timeMillisOff = timeMillisOff;
    }

    /**
     * Shortcut for the main overload with sendBroadcast false, an empty content intent, and the
     * ongoing and auto-cancel flags both true.
     */
    public void showNotification(int id, String title, String text, int volumePercent, int
            smallIcon, Class activityClass, String orientation) {
        showNotification(id, title, text, false, volumePercent, smallIcon,
                activityClass, orientation);
    }

    /**
     * Builds the content intent itself from clazz, so tapping the notification opens that
     * activity, and passes isOngoing false to the main overload.
     */
    public void showNotification(Context context, Class clazz, int id, String title, String text,
                                 boolean isAutoCancel, boolean sendBroadcast,
                                 int volumePercent, int smallIcon, String orientation) {
        Intent intent = new Intent(context.getApplicationContext(), clazz);
        // NEW_TASK is required to start an activity from an application context, and CLEAR_TASK
        // drops any activities already in that task before the target opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showNotification(id, intent, title, text, false, isAutoCancel,
                sendBroadcast, volumePercent, smallIcon, clazz, orientation);
    }

    /**
     * Delegates with no content intent, which makes the main overload create an empty Intent, and
     * with isOngoing and isAutoCancel forced to true.
     */
    public void showNotification(int id, String title, String text, boolean sendBroadcast, int volumePercent,
                                 int smallIcon, Class activityClass, String orientation) {
        showNotification(id, null, title, text, true, true, sendBroadcast, volumePercent,
                smallIcon, activityClass, orientation);
    }

    /**
     * Raises both the notification and music streams to volumePercent of their maximum, converted
     * to a stream index by UtilAudio.calcVolumeIndex. It must be paired with stopAudioVolume to
     * get the earlier volumes back, and it is skipped entirely while a restore is pending.
     */
    public synchronized void startAudioVolume(int volumePercent) {
        if (!isDynamicVolumeStarted) {
            // Saves the current volumes only when nothing is saved yet, so repeated raises before
            // a restore still remember the volumes from before the first raise.
            if (originalVolumeNotification == -1) {
                originalVolumeNotification = audio.getStreamVolumeNotification(false);
            }
            if (originalVolumeMusic == -1) {
                originalVolumeMusic = audio.getStreamVolumeMusic(false);
            }
            boolean isDoNotDisturb = UtilSystem.isDoNotDisturb(mContext);
            // The assignment stores whether Do Not Disturb was on and tests that value in one
            // step; Do Not Disturb is switched off only in that case.
            if (this.isDoNotDisturb = isDoNotDisturb) {
                UtilSystem.setDoNotDisturb(mContext, false);
            }
            int streamMaxVolumeNotification = audio.getStreamMaxVolumeNotification();
            audio.setStreamVolumeNotification(UtilAudio.calcVolumeIndex(volumePercent, streamMaxVolumeNotification));
            int streamMaxVolumeMusic = audio.getStreamMaxVolumeMusic();
            audio.setStreamVolumeMusic(UtilAudio.calcVolumeIndex(volumePercent, streamMaxVolumeMusic));
        }
    }

    /**
     * Schedules the restore instead of doing it at once, so a sound started just before has two
     * seconds to play at the raised volume.
     */
    public synchronized void stopAudioVolume() {
        if (!isDynamicVolumeStarted) {
            isDynamicVolumeStarted = true;
            // Restores each stream only if a saved value exists (>= 0), switches Do Not Disturb
            // back on if startAudioVolume turned it off, then clears the pending flag so volume
            // changes can start again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDynamicVolumeStarted = false;
                    if (originalVolumeNotification >= 0) {
                        audio.setStreamVolumeNotification(originalVolumeNotification);
                    }
                    if (originalVolumeMusic >= 0) {
                        audio.setStreamVolumeMusic(originalVolumeMusic);
                    }
                    if (isDoNotDisturb) {
                        isDoNotDisturb = false;
                        UtilSystem.setDoNotDisturb(mContext, true);
                    }
                    // Resetting to -1 makes the next startAudioVolume capture the volumes current
                    // at that time.
                    originalVolumeNotification = originalVolumeMusic = -1;
                }
            }, 2000);
        }
    }

    /**
     * Puts the id into the intent, wraps it in a PendingIntent, builds the notification through
     * UtilService, then optionally broadcasts, posts the notification and plays its sound. The
     * isAutoCancel and sendBroadcast values decide nothing inside the notification object itself;
     * only isOngoing, the icon, the activity class and the orientation are passed on.
     */
    public void showNotification(int id, Intent intent, String title, String text, boolean isOngoing,
                                 boolean isAutoCancel, boolean sendBroadcast, int volumePercent,
                                 int smallIcon, Class activityClass, String orientation) {

        // Callers may pass null, and a blank Intent keeps the extras and PendingIntent steps below
        // working.
        if (intent == null) {
            intent = new Intent();
        }

        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and extras; FLAG_UPDATE_CURRENT refreshes those of the same id.
        PendingIntent pi = PendingIntent.getActivity(mContext, id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = UtilService.createNotification(mContext, title, text,
                pi, isOngoing, smallIcon, activityClass, orientation);

        // The broadcast is sent before notify and carries the intent's extras, including the id
        // added above.
        if (sendBroadcast) {
            sendBroadcastNotificationShown(id, intent.getExtras());
        }
        notificationManager.notify(id, notification);
        // Zero or a negative percent posts the notification silently; otherwise the sound depends
        // on the id, as mapped in playSoundNotification.
        if (volumePercent > 0) {
            playSoundNotification(id, volumePercent);
        }
    }

    /**
     * Uses IMPORTANCE_DEFAULT when no importance is given.
     */
    public void registerNotificationChannel(String id, String name) {
        registerNotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public void registerNotificationChannel(String id, String name, int importance) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creates the channel only on Android O and later, and only if no channel with this id
            // exists yet, so later calls with a different name or importance do not change an
            // existing channel.
            if (notificationManager.getNotificationChannel(id) == null) {
                Log.d(TAG, "registerNotificationChannel: " + id);
                NotificationChannel channel = new NotificationChannel(id, name, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Removes the channel on Android O and later if it exists; on older versions, or when the id
     * is unknown, nothing happens.
     */
    public void unregisterChannel(String id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(id) != null) {
                notificationManager.deleteNotificationChannel(id);
            }
        }
    }

    /**
     * Posts a notification built from NotificationParams with NotificationCompat, separately from
     * the UtilService path: no broadcast, no volume boost, and params.id is the notification id.
     */
    public void showNotificationSystem(Context context, NotificationParams params) {
        // Ongoing is always the opposite of auto-cancel, so a notification cannot be both swiped
        // away and kept; setting modeAutoCancel false gives a persistent notification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, params.channelId)
                .setSmallIcon(params.ic_notification)
                .setPriority(params.priority)
                .setAutoCancel(params.modeAutoCancel)
                .setOngoing(!params.modeAutoCancel)
                .setCategory(params.category);

        RemoteViews contentView = null;

        // The custom expanded view needs layout_notification_big and tvNotification to be valid
        // resource ids; the text is forced to black.
        if (params.modeBigContent) {
            contentView = new RemoteViews(context.getPackageName(), params.layout_notification_big);
            contentView.setTextColor(params.tvNotification, ContextCompat.getColor(context, android.R.color.black));
            contentView.setTextViewText(params.tvNotification, params.bigContentMessage);
        }

        // DEFAULT_ALL requests the default sound, vibration and lights, and setSound below then
        // names the default notification sound explicitly.
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(params.title)
                .setTicker(params.title)
                .setContentText(params.contentText)
                .setContentIntent(params.pendingIntent);

        if (params.modeBigContent) {
            notificationBuilder.setCustomBigContentView(contentView);
        }

        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = notificationBuilder.build();

        notificationManager.notify(params.id, notification);
    }

    public void cancelNotification(int id) {
        cancelNotification(id, false);
    }

    /**
     * Removes the notification by id; with sendBroadcast true, listeners also get
     * ACTION_NOTIFICATION_CANCEL carrying that id.
     */
    public void cancelNotification(int id, boolean sendBroadcast) {
        notificationManager.cancel(id);
        if (sendBroadcast) {
            sendBroadcastNotificationCancel(id);
        }
    }

    public void showToastLong(String msg) {
        showToast(msg, true);
    }

    public void showToast(String msg) {
        showToast(msg, false);
    }

    /**
     * Uses the stored context, so the toast can be shown without an Activity.
     */
    public void showToast(String msg, boolean isLong) {
        Toast.makeText(mContext, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Multiplies dp by the display density and truncates the result to int; for example, 20 dp at
     * density 2.0 gives 40 px, and 7 dp at density 1.5 gives 10.5, truncated to 10.
     */
    public int convertToDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * When the view already has margin-capable layout params, they are edited in place. Otherwise,
     * including when a fresh view has no params at all, new LinearLayout params (full width,
     * wrapped height) replace them, which suits a view about to be added to a LinearLayout.
     */
    public void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(l, t, r, b);
            v.setLayoutParams(params);
        }
    }

    /**
     * Calls result with POSITIVE and null data after delay milliseconds on the handler; the
     * boolean it returns is ignored.
     */
    public void runDelayed(long delay, final Result result) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                result.onResult(Result.Type.POSITIVE, null);
            }
        }, delay);
    }

    /**
     * Dismisses the last input dialog if one was created; the field keeps the reference
     * afterwards.
     */
    public void hideDialogInput() {
        if (dialogInput != null) {
            dialogInput.dismiss();
        }
    }

    /**
     * Shows a dialog with a centred numeric password field. The positive button hands the typed
     * text to result as data, and the negative button does nothing further. buttons needs at least
     * two entries.
     */
    public void showDialogInput(String title, String msg, String[] buttons, final Result result) {
        LinearLayout container = new LinearLayout(mContext);
        // Neither view has layout params yet, so setMargins takes its fallback branch and gives
        // both full-width LinearLayout params with 20 dp side margins.
        setMargins(container, convertToDp(getContext(), 20),
                0,
                convertToDp(getContext(), 20),
                0);

        final EditText editText = new EditText(mContext);
        setMargins(editText, convertToDp(getContext(), 20),
                0,
                convertToDp(getContext(), 20),
                0);
        container.addView(editText);

        editText.setSingleLine(true);
        editText.setMaxLines(1);
        // A number class combined with the password variation gives a digit keyboard and masked
        // characters.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editText.setGravity(Gravity.CENTER);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(title)
                .setMessage(msg)
                .setView(container)
                .setPositiveButton(buttons[0],
                        new DialogInterface.OnClickListener() {
                            // The text is read when the button is pressed; the boolean that result
                            // returns is not used here.
                            public void onClick(DialogInterface dialog, int which) {
                                if (result != null) {
                                    result.onResult(Result.Type.POSITIVE, editText.getText().toString());
                                }
                            }
                        })
                .setNegativeButton(buttons[1],
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
        // Stored in dialogInput so hideDialogInput can close it later.
        dialogInput = alertDialog.create();
        dialogInput.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                // Focus is requested 1.5 s after the dialog appears, on the EditText's own message
                // queue rather than the shared handler.
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                    }
                }, 1500);
            }
        });
        dialogInput.show();

    }

    public void showDialogInfo(String title, String msg) {
        showDialogInfo(title, msg, null);
    }

    /**
     * One OK button, so only a POSITIVE result can be reported.
     */
    public void showDialogInfo(String title, String msg, final Result result) {
        showDialog(title, msg, new String[]{"OK"}, result);
    }

    /**
     * Same as showDialog; the number of buttons decides which results can occur.
     */
    public void showDialogQuestion(String title, String msg, String[] buttons, final Result result) {
        showDialog(title, msg, buttons, result);
    }

    public void showDialogQuestionYesNoCancel(String title, String msg, String[] buttons, final Result result) {
        showDialog(title, msg, buttons, result);
    }

    /**
     * Shows a non-cancelable alert with one to three buttons. Each button reports its Type to
     * result and calls dismiss only when result returns true. buttons must hold at least one
     * entry, and entries beyond the third are ignored.
     */
    public void showDialog(String title, String msg, String[] buttons, final Result result) {

        // Only one tracked dialog exists at a time: an earlier one is closed before the new one
        // replaces it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title)
                .setMessage(msg);

        // Back and outside taps cannot close it, so it ends only through the buttons, closeDialog
        // or destroy.
        builder.setCancelable(false);

        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With result null, the positive callback is never run; a true return from result
                // triggers dismiss.
                if (result != null && result.onResult(Result.Type.POSITIVE, null)) {
                    dialog.dismiss();
                }
            }
        });

        // Two entries add a NEGATIVE button and three add a NEUTRAL one; for example,
        // {"Yes","No","Cancel"} maps to POSITIVE, NEGATIVE and NEUTRAL.
        if (buttons.length > 1) {
            builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result != null && result.onResult(Result.Type.NEGATIVE, null)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        if (buttons.length > 2) {
            builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result != null && result.onResult(Result.Type.NEUTRAL, null)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        dialog = builder.create();
        // Passes the tracked field rather than the listener argument, so onDialogShow receives the
        // AlertDialog type, which offers getButton.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onDialogShow(UIUtil.this.dialog);
            }
        });
        dialog.show();
    }

    /**
     * Empty hook called each time a showDialog dialog becomes visible; a subclass can override it,
     * for example to call focusDialogButton.
     */
    public void onDialogShow(AlertDialog dialog) {

    }

    /**
     * Needs a dialog created by showDialog or showDialogList and a buttonType such as
     * DialogInterface.BUTTON_POSITIVE whose button exists. Making the button focusable in touch
     * mode lets it take focus even when the user is touching the screen.
     */
    public void focusDialogButton(int buttonType) {
        Button button = dialog.getButton(buttonType);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.requestFocus();
    }

    public void showDialogList(String title, String[] items, String btnCancel, final Result result) {
        showDialogList(title, items, true, btnCancel, result);
    }

    /**
     * Shows a list in which tapping an item reports POSITIVE with the item's index as an Integer;
     * the optional cancel button reports NEGATIVE and is added only when btnCancel is non-empty.
     */
    public void showDialogList(String title, String[] items, boolean cancelable, String btnCancel, final Result result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        if (!TextUtils.isEmpty(btnCancel)) {
            builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (result != null && result.onResult(Result.Type.NEGATIVE, null)) {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the zero-based position in items; for example, tapping the third entry
                // passes 2.
                if (result != null && result.onResult(Result.Type.POSITIVE, which)) {
                    dialog.dismiss();
                }
            }
        });
        // The tracked dialog field now points to this list, so isDialogVisible, closeDialog,
        // focusDialogButton and destroy act on it. An earlier tracked dialog is not dismissed
        // here.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * True only when a tracked dialog exists and is currently on screen.
     */
    public boolean isDialogVisible() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog stays in the
     * field.
     */
    public void closeDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }

    /**
     * Closes the tracked dialog and the password dialog, logging any Throwable so callers never
     * see an exception.
     */
    public void closeDialogs() {
        try {
            closeDialog();
            closeDialogPassword();
        } catch (Throwable e) {
            Log.e(TAG, "closeDialogs: ", e);
        }
    }

    public void sendBroadcastNotificationShown(int id, Bundle data) {
        sendBroadcast(ACTION_NOTIFICATION, id, data, true);
    }

    public void sendBroadcastNotificationCancel(int id) {
        sendBroadcast(ACTION_NOTIFICATION_CANCEL, id, null, true);
    }

    /**
     * On Android O and later, the intent always goes to in-process receivers through
     * LocalBroadcastManager and, with forceGlobal, also as a system broadcast. Earlier versions
     * send only the system broadcast. Both callers pass forceGlobal true.
     */
    private void sendBroadcast(String action, int id, Bundle data, boolean forceGlobal) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        if (data != null) {
            intent.putExtras(data);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            if (forceGlobal) {
                mContext.sendBroadcast(intent);
            }
        } else {
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Shows a masked numeric entry dialog of at most maxLength characters. Pressing the positive
     * button or the keyboard Done action gives the text to result, and a true return hides the
     * keyboard and closes the dialog 0.5 s later. The negative button always does both. buttons
     * needs two entries.
     */
    public void showDialogPassword(String hintOnInputField, int maxLength, String title, String[] buttons, final Result result) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        final AppCompatEditText input = new AppCompatEditText(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        input.setHint(hintOnInputField);
        // setInputType sets password masking; setRawInputType after it changes only the keyboard
        // type, so the characters stay masked.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setMaxLines(1);
        // force numeric keyboard
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Replaces any existing filters with one that caps the text at maxLength characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done key is handled like the positive button, so the dialog can be
                // confirmed without leaving the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (result != null && result.onResult(Result.Type.POSITIVE, input.getText().toString())) {
                        hideKeyboardWithDialogPassword(input);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor still does its own
                // default Done handling.
                return false;
            }
        });

        builder.setView(input);
        builder.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result != null && result.onResult(Result.Type.POSITIVE, input.getText().toString())) {
                    hideKeyboardWithDialogPassword(input);
                }
            }
        });

        builder.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboardWithDialogPassword(input);
            }
        });

        // builder.show() both creates and shows the dialog; the result is kept for
        // closeDialogPassword.
        dialogPassword = builder.show();

        // Waits 0.5 s so the dialog window exists before focus and the forced soft keyboard are
        // requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
                input.requestFocusFromTouch();
                showKeyboard(getContext(), input);
            }
        }, 500);
    }

    /**
     * Hides the keyboard first and closes the password dialog only afterwards, on the same delayed
     * step.
     */
    private void hideKeyboardWithDialogPassword(EditText input) {
        Result result = new Result() {
            @Override
            public boolean onResult(Type type, Object data) {
                closeDialogPassword();
                return true;
            }
        };
        hideKeyboardDelayed(input, result);
    }

    /**
     * After 500 ms on the handler, hides the keyboard for v's window and then calls result with
     * POSITIVE; result's return value is ignored.
     */
    private void hideKeyboardDelayed(final View v, final Result result) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideKeyboard(getContext(), v);
                result.onResult(Result.Type.POSITIVE, null);
            }
        }, 500);
    }

    /**
     * Clears the reference only when the dialog was showing, as closeDialog does.
     */
    public void closeDialogPassword() {
        if (dialogPassword != null && dialogPassword.isShowing()) {
            dialogPassword.dismiss();
            dialogPassword = null;
        }
    }

    /**
     * Replaces every existing filter on the field with a single length cap.
     */
    public static void setEditTextLength(EditText etText, int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        etText.setFilters(filters);
    }

    public void playSound(int soundRawId, int volumePercent, boolean restoreVolume) {
        playSound(soundRawId, volumePercent, false, restoreVolume);
    }

    /**
     * Raises the volumes through startAudioVolume on every call, even when restoreVolume is false;
     * in that case the raised volumes remain until a later stopAudioVolume.
     */
    public void playSound(int soundRawId, int volumePercent, boolean cache, boolean restoreVolume) {
        startAudioVolume(volumePercent);

        // With cache true, a stored player for this resource is reused and restarted; with cache
        // false, a new player is always created.
        MediaPlayer player = cache ? players.get(soundRawId) : null;
        if (player == null) {
            player = MediaPlayer.create(mContext, soundRawId);
            player.setLooping(false);
            if (cache) {
                players.put(soundRawId, player);
            } else {
                // Players that are not cached release themselves when playback ends, because
                // nothing else keeps a reference to them.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
            }
        }
        player.start();

        // Starts the two-second restore timer right after playback begins, so short sounds play at
        // the raised volume.
        if (restoreVolume) {
            stopAudioVolume();
        }
    }

    /**
     * Sets only the music stream and does not save or restore the earlier value; the key-click
     * effect then plays at that volume.
     */
    public void playSoundClick(int volumePercent) {
        int streamMaxVolumeMusic = audio.getStreamMaxVolumeMusic();
        audio.setStreamVolumeMusic(UtilAudio.calcVolumeIndex(volumePercent, streamMaxVolumeMusic));

        AudioManager am = audio.getAudioManager();
        am.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public boolean isPlaySoundNotificationEnabled() {
        return canPlaySoundNotification;
    }

    public void setEnableSoundNotification(boolean enabled) {
        canPlaySoundNotification = enabled;
    }

    /**
     * Plays the default notification ringtone without any volume change; any failure, such as a
     * missing ringtone, is caught and printed.
     */
    public static void playSoundNotificationSystem(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called with a positive resource id for each SoundRes that will be played; otherwise
     * getResId throws.
     */
    public void setSoundResourceId(SoundRes soundRes, int sound) {
        resourcesIds.put(soundRes, sound);
    }

    /**
     * Chooses a sound from the notification id, plays it without caching and with volume restore,
     * then vibrates. Nothing happens when volumePercent <= 0 or notification sounds are disabled.
     */
    public void playSoundNotification(int notificationId, int volumePercent) {
        if (volumePercent <= 0) {
            return;
        }
        if (canPlaySoundNotification) {
            SoundRes soundRes;
            // Only the incoming-call and SMS ids have their own sounds; every other id, for
            // example NOTIFICATION_ID_AIRPLANE, uses WARNING.
            switch (notificationId) {
                case UIUtil.NOTIFICATION_ID_INCOMING_CALL:
                    soundRes = SoundRes.INCOMING_CALL;
                    break;
                case UIUtil.NOTIFICATION_ID_SMS:
                    soundRes = SoundRes.SMS;
                    break;
                default:
                    soundRes = SoundRes.WARNING;
                    break;
            }
            int resId = getResId(soundRes);
            // The three-argument overload means cache false and restoreVolume true.
            playSound(resId, volumePercent, true);
            vibrate();
        }
    }

    /**
     * Throws Resources.NotFoundException when the sound was never set or was set to zero or below,
     * such as the -1 placed by the constructor.
     */
    private int getResId(SoundRes soundRes) {
        Integer integer = resourcesIds.get(soundRes);
        if (integer == null || integer <= 0) {
            throw new Resources.NotFoundException("Resource for soundRes=" + soundRes.name() + " not found!");
        }
        return integer;
    }

    /**
     * Uses the SMS id, so the SMS sound plays.
     */
    public void playSoundNotification(int volumePercent) {

        playSoundNotification(NOTIFICATION_ID_SMS, volumePercent);
    }

    /**
     * restoreVolume is false here, so the volumes raised by startAudioVolume are left in place
     * after the error sound.
     */
    public void playSoundError(int volumePercent) {
        playSound(getResId(SoundRes.ERROR), volumePercent, false);
    }

    public void vibrate() {
        // Pattern values are off, on, off, on durations in ms: start at once, buzz 600 ms, pause
        // 300 ms, buzz 600 ms.
        long[] pattern = new long[]{0, TIME_MILLIS_VIBRATE_ON, TIME_MILLIS_VIBRATE_OFF, TIME_MILLIS_VIBRATE_ON};
        vibrate(pattern);
    }

    public void vibrate(long[] pattern) {
        if (vibra.hasVibrator()) {
            // A repeat index of -1 plays the pattern once; nothing happens on devices without a
            // vibrator.
            vibra.vibrate(pattern, -1);
        }
    }


    /**
     * Releases every cached player and empties the cache, then dismisses the tracked dialog.
     * Players created with cache false release themselves when they finish.
     */
    public void destroy() {
        for (Integer index : players.keySet()) {
            disposePlayer(players.get(index));
        }
        players.clear();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void disposePlayer(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly; nothing happens if the
     * input method service is unavailable.
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * A null view does nothing, which covers an activity with no focused view; HIDE_NOT_ALWAYS
     * leaves a keyboard open that the user opened explicitly.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard using whichever view currently has focus in the activity.
     */
    public static void hideKeyboard(Activity activity) {
        hideKeyboard(activity, activity.getCurrentFocus());
    }

    /**
     * Show date or time dialog
     *
     * @param editText    DateTime select will store in this field
     * @param showTime    If false only the date is selected
     * @param selectBtn   optional button which runs date select dialog
     * @param dateResult  optional callback receiving the selected Date; returning true stores it in the field
     */
    public void setEditTextDateOrTime(final EditText editText, final boolean showTime,
                                      Button selectBtn, final Result dateResult) {

        // Date-only fields use yyyy-MM-dd and date-time fields add HH:mm; the same pattern is used
        // to parse the field's current text and to write the selected value.
        final StringBuffer format = new StringBuffer("yyyy-MM-dd");
        if (showTime) {
            format.append(" HH:mm");
        }
        final DatePickerDialog.OnDateSetListener callback = new DatePickerDialog
                .OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based like Calendar.MONTH, so the values are stored
                // without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // In date-time mode the result is not reported here; the time picker opens next
                // and reports once hour and minute are chosen.
                if (showTime) {
                    showTimePicker(editText, format.toString(), dateResult);
                } else if (dateResult == null || dateResult.onResult(Result.Type.POSITIVE, calendar.getTime())) {
                    setDateEditText(editText, calendar.getTime(), format.toString());
                }
            }
        };

        // Without a button, the field opens the picker both on gaining focus (first tap) and on
        // click (taps while it already has focus).
        if (selectBtn == null) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        showDatePicker(editText, format.toString(), callback);
                    }
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDatePicker(editText, format.toString(), callback);
                }
            });
        } else {
            selectBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDatePicker(editText, format.toString(), callback);
                }
            });
        }
        // Removing the key listener stops typing but leaves the field focusable and clickable, so
        // the picker stays the only way to change the value.
        setEditTextReadOnly(editText);
    }

    /**
     * Starts the picker at the field's current value, or at now when the text is empty or does not
     * parse.
     */
    private void showDatePicker(EditText editText, String format, DatePickerDialog.OnDateSetListener callback) {
        Date value = parseDateTime(editText.getText().toString(), format);
        if (value == null) {
            value = new Date();
        }
        // The shared calendar takes the whole parsed value, so in date-only mode any time fields
        // it carries are kept in the stored result.
        calendar.setTime(value);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, callback, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Opens a 24-hour time picker starting at the field's time or now; its callback writes hour
     * and minute into the shared calendar and stores the date-time unless dateResult returns
     * false.
     */
    private void showTimePicker(final EditText editText, final String format, final Result dateResult) {

        TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                if (dateResult == null || dateResult.onResult(Result.Type.POSITIVE, calendar.getTime())) {
                    setDateEditText(editText, calendar.getTime(), format);
                }
            }
        };

        Date value = parseDateTime(editText.getText().toString(), format);
        if (value == null) {
            value = new Date();
        }
        // The shared calendar keeps the date just picked; only the time is read from the field.
        Calendar time = Calendar.getInstance();
        time.setTime(value);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, callback, hour, minute, true);
        timePickerDialog.show();
    }

    /**
     * Parses with the default locale and returns null when the text does not match the format, for
     * example "" or a date-only string parsed with the date-time pattern.
     */
    protected static Date parseDateTime(String value, final String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        Date ret = null;
        try {
            ret = dateFormat.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Formats with the default locale; a null date is not handled here.
     */
    public void setDateEditText(EditText editText, Date date, final String format) {
        DateFormat dateFormat = new SimpleDateFormat(format);
        editText.setText(dateFormat.format(date));
    }

    public void setEditTextReadOnly(final EditText editText) {
        editText.setKeyListener(null);
    }


    /**
     * Uses isInteractive on API 20 and later and the older isScreenOn before that; any Throwable
     * gives false.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                return pm.isInteractive();
            } else {
                return pm.isScreenOn();
            }
        } catch (Throwable e) {
            Log.e(TAG, "isScreenOn: ", e);
            return false;
        }
    }

    /**
     * Returns {width, height} in pixels of the default display as reported by Display.getSize.
     */
    public static int[] getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * Decodes a downsampled bitmap whose sides are at most about the larger of reqWidth and
     * reqHeight; for example, 800x600 becomes an 800 by 800 bound.
     */
    public static Bitmap getBitmap(byte[] value, int reqWidth, int reqHeight) {
        // First, decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeByteArray(value, 0, value.length, options);

        // Calculate inSampleSize
        int biggestSide = Math.max(reqWidth, reqHeight);
        options.inSampleSize = calculateInSampleSize(options, biggestSide, biggestSide);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(value, 0, value.length, options);
    }

    /**
     * Same two-pass decode as the other overload, using one bound for both sides.
     */
    public static Bitmap getBitmap(byte[] value, int maxWidthAndHeight) {

        // First, decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(value, 0, value.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidthAndHeight, maxWidthAndHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(value, 0, value.length, options);
    }

    /**
     * Only powers of two are produced: 1 when the image already fits, otherwise doubled until both
     * sides fit. Example: 4000x3000 with a 1000 bound tries 1, then 2 (2000 > 1000), then 4
     * (1000x750), and returns 4.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Smallest power of 2 that brings both height and width within the
            // requested height and width.
            while ((height / inSampleSize) > reqHeight
                    || (width / inSampleSize) > reqWidth) {
                // Integer division truncates, so a side counts as fitting when its truncated
                // quotient is at or below the bound.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Reads the animator duration scale and the transition animation scale, each defaulting to 1
     * when unset.
     */
    public static boolean areSystemAnimationsEnabled(Context context) {
        float duration;
        float transition;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            duration = Settings.Global.getFloat(context.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1);

            transition = Settings.Global.getFloat(context.getContentResolver(),
                    Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        } else {
            duration = Settings.System.getFloat(context.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1);

            transition = Settings.System.getFloat(context.getContentResolver(),
                    Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        }
        // Animations count as disabled when either scale is exactly 0.
        return duration != 0 && transition != 0;
    }

    /**
     * Callback for dialogs, pickers and delayed tasks. data is null, the entered text, the list
     * index or the chosen Date depending on the caller. The boolean return's meaning depends on
     * the caller: dismiss for dialogs, store for date pickers, ignored for runDelayed.
     */
    public interface Result {
        enum Type {
            POSITIVE, NEUTRAL, NEGATIVE
        }

        /**
         * @return true if close dialog automatically
         */
        boolean onResult(Type type, Object data);
    }

    /**
     * Plain holder for showNotificationSystem; the constructor fills the basic fields, and the
     * others keep their defaults until set directly.
     */
    public static class NotificationParams {
        public int id;
        public String channelId;
        public String title;
        public String contentText;
        public PendingIntent pendingIntent;
        //general
        public boolean modeAutoCancel = true;//false - for build notification with FLAG_ONGOING_EVENT
        public int ic_notification;
        /**
         * Priority is used by the builder; on Android O and later the channel's importance takes
         * its place.
         */
        public int priority = Notification.PRIORITY_DEFAULT;
        public String category;
        //bigNotification
        public boolean modeBigContent;
        /**
         * The four big-content fields matter only when modeBigContent is true; the layout and view
         * ids must then be valid resources.
         */
        public String bigContentMessage;
        public int layout_notification_big;
        public int tvNotification;

        public NotificationParams(int id, String channelId, String title, String contentText, int ic_notification) {
            this.id = id;
            this.channelId = channelId;
            this.title = title;
            this.contentText = contentText;
            this.ic_notification = ic_notification;
        }

        /**
         * Same as the constructor; the defaults come from the field initializers.
         */
        public static NotificationParams createDefaults(int id, String channelId, String title, String contentText, int ic_notification) {

            return new NotificationParams(id, channelId, title, contentText, ic_notification);
        }
    }

    /**
     * Keys of the resourcesIds map: each kind of sound the notification and error paths can play.
     */
    public enum SoundRes {
        INCOMING_CALL, SMS, WARNING, ERROR
    }
}
