/*
 * Reads and sets the ring, notification and music volumes through the system AudioManager, either
 * as raw indexes or as percentages, and registers receivers for volume-change broadcasts. Each
 * per-stream setter goes through setStreamVolume, which checks the index range. It applies the
 * change only when UtilSystem.isNotificationPolicyAccessGranted accepts the stored Context.
 */
package com.prilerix.cbprmobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class UtilAudio {

    private static final String TAG = "UtilAudio";

    /**
     * Broadcast action delivered to receivers registered with registerReceiverVolume. The EXTRA_
     * keys below name its new value, previous value and stream type.
     */
    public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    public static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    public static final String EXTRA_PREV_VOLUME_STREAM_VALUE = "android.media.EXTRA_PREV_VOLUME_STREAM_VALUE";
    public static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private AudioManager audioManager;
    /**
     * Kept only for the notification-policy check in setStreamVolume.
     */
    private Context context;

    public UtilAudio(Context context) {
        this.context = context;

        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public int getStreamVolumeRing(boolean asPercentage) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        if (asPercentage) {
            // The percentage is taken against this stream's own maximum, so the same index can
            // give different percentages on different streams.
            volume = calcVolumePercentage(volume, getStreamMaxVolumeRing());
        }
        return volume;
    }

    public int getStreamMaxVolumeRing() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public void setStreamVolumeRing(int volume) {
        // Flags 0 means the change shows no volume panel and plays no sound.
        setStreamVolume(AudioManager.STREAM_RING, volume, 0);
    }

    public int getStreamVolumeNotification(boolean asPercentage) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        if (asPercentage) {
            volume = calcVolumePercentage(volume, getStreamMaxVolumeNotification());
        }
        return volume;
    }

    public int getStreamMaxVolumeNotification() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    }

    public void setStreamVolumeNotification(int volume) {
        setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
    }

    public int getStreamVolumeMusic(boolean asPercentage) {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (asPercentage) {
            volume = calcVolumePercentage(volume, getStreamMaxVolumeMusic());
        }
        return volume;
    }

    public int getStreamMaxVolumeMusic() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setStreamVolumeMusic(int volume) {
        Log.d(TAG, "setStreamVolumeMusic: " + volume);
        setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public void setStreamVolume(int type, int volume, int flags) {
        // The valid index range is 0 to this stream's maximum, and any value outside it throws
        // IllegalArgumentException before anything else is done.
        int maxVol = audioManager.getStreamMaxVolume(type);
        if (volume < 0 || volume > maxVol) {
            throw new IllegalArgumentException("Invalid volume index: " + volume + ", type:" + type);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A fixed volume only logs a warning, and the call still goes ahead.
            if (audioManager.isVolumeFixed()) {
                Log.w(TAG, "setStreamVolume: isVolumeFixed!");
            }
        }

        // Without notification-policy access the method returns without changing the volume and
        // without signalling the caller.
        if (UtilSystem.isNotificationPolicyAccessGranted(context)) {
            audioManager.setStreamVolume(type, volume, flags);
        }
    }

    /**
     * @return percent of volume [0 - 100]
     */
    public static int calcVolumePercentage(int volume, int maxVolume) {
        // The float keeps the division from truncating: index 7 of 15 gives 46.67, which rounds to
        // 47.
        float fVol = volume;
        return Math.round(fVol / maxVolume * 100);
    }

    /**
     * @param volumePercentage [0 - 100]
     */
    public static int calcVolumeIndex(int volumePercentage, int maxVolume) {
        // Approximate inverse of calcVolumePercentage: 47 percent of 15 is 7.05, which rounds back
        // to index 7.
        return Math.round(volumePercentage * maxVolume * 0.01f);
    }

    /**
     * The same receiver instance must later be passed to unregisterReceiverVolume. Unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public static void registerReceiverVolume(Context context, BroadcastReceiver volumeBroadcastReceiver) {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(ACTION_VOLUME_CHANGED);
        localIntentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        context.registerReceiver(volumeBroadcastReceiver, localIntentFilter);
    }

    public static void unregisterReceiverVolume(Context context, BroadcastReceiver volumeBroadcastReceiver) {
        context.unregisterReceiver(volumeBroadcastReceiver);
    }

}
