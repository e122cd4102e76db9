/*
 * Maps a fixed set of Android permissions to an enum and wraps checking and requesting them at
 * runtime. Checks use ContextCompat against the stored context. Requests go through ActivityCompat
 * on the stored activity with REQUEST_CODE, so results arrive later in that activity's
 * onRequestPermissionsResult, where isGrantedAll(int[]) can read grantResults. The Context-only
 * constructor stores no activity, so request, ask and askAll need an instance built from an
 * Activity.
 */
package com.prilerix.cbprmobile.security;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class CbprPermissions {
    /**
     * Compare with the requestCode in onRequestPermissionsResult to tell these results apart from
     * other requests.
     */
    public static final int REQUEST_CODE = 11;
    public static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    public static final int DENIED = PackageManager.PERMISSION_DENIED;

    public enum Type {
        ReadPhoneState(
                Manifest.permission.READ_PHONE_STATE
        ),
        ReadContacts(
                Manifest.permission.READ_CONTACTS
        ),
        WriteExternalStorage(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        RecordAudio(
                Manifest.permission.RECORD_AUDIO
        ),
        CallPhone(
                Manifest.permission.CALL_PHONE
        ),
        ReadCallLog(
                Manifest.permission.READ_CALL_LOG
        ),
        SendSms(
                Manifest.permission.SEND_SMS
        ),
        ReadSms(
                Manifest.permission.READ_SMS
        ),
        ReceiveSms(
                Manifest.permission.RECEIVE_SMS
        ),
        ReceiveMms(
                Manifest.permission.RECEIVE_MMS
        ),

        LocationCoarse(
                Manifest.permission.ACCESS_COARSE_LOCATION
        ),
        LocationFine(
                Manifest.permission.ACCESS_FINE_LOCATION
        ),
        LocationExtraCommands(
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
        ),

        Camera(
                Manifest.permission.CAMERA
        ),

        /**
         * Maps to the same permission as ReadCallLog, so passing both yields that string twice.
         */
        CallLog(
                Manifest.permission.READ_CALL_LOG
        );

        private String mPermission;

        private Type(String permission) {
            this.mPermission = permission;
        }

        /**
         * Return attribute value
         */
        public String value() {
            return this.mPermission;
        }
    }


    /**
     * Context object
     */
    private Context mContext;

    /**
     * Activity object
     */
    private Activity mActivity;

    /**
     * Constructor,in activity
     *
     * @param activity
     */
    public CbprPermissions(Activity activity) {
        this.mActivity = activity;
        // An Activity is also a Context, so one object serves both checks and requests.
        this.mContext = activity;
    }

    /**
     * Constructor with a context only
     *
     * @param context
     */
    public CbprPermissions(Context context) {
        this.mContext = context;
    }

    public boolean isGranted(CbprPermissions.Type type) {
        // Reads the current grant state on every call; nothing is cached.
        int permissionCheck = ContextCompat.checkSelfPermission(mContext, type.value());
        return permissionCheck == GRANTED;
    }

    /**
     * Whether all are authorized
     *
     * @param types Type[]
     */
    public boolean isGrantedAll(CbprPermissions.Type[] types) {
        // A null or empty array counts as not granted, so askAll treats it as needing a request.
        if (types == null || types.length == 0) {
            return false;
        }

        for (int i = 0; i < types.length; i++) {
            if (!this.isGranted(types[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Whether all are authorized
     *
     * @param grantResults
     */
    public boolean isGrantedAll(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }

        for (int i = 0; i < grantResults.length; i++) {
            // Only DENIED fails the check; any other value counts as granted.
            if (grantResults[i] == DENIED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Get unauthorized permission by type
     *
     * @param types Type[]
     */
    public CbprPermissions.Type[] getListNotGranted(CbprPermissions.Type[] types) {
        // Keeps the input order and any duplicates. For example, with Camera granted and
        // RecordAudio not, [Camera, RecordAudio] gives [RecordAudio].
        List<CbprPermissions.Type> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (!this.isGranted(types[i])) {
                list.add(types[i]);
            }
        }

        CbprPermissions.Type[] items = new Type[list.size()];
        list.toArray(items);

        return items;
    }

    /**
     * Get the permission values that are not authorized
     *
     * @param types Type[]
     */
    public String[] getListNotGrantedValues(CbprPermissions.Type[] types) {
        List<CbprPermissions.Type> list = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (!this.isGranted(types[i])) {
                list.add(types[i]);
            }
        }

        CbprPermissions.Type[] items = new Type[list.size()];
        list.toArray(items);
        // Same filter as getListNotGranted, returned as permission strings ready for
        // requestPermissions.
        return convertTypesToStringArray(items);
    }

    /**
     * 请求授权
     *
     * @param type
     */
    public void request(CbprPermissions.Type type) {
        // Sends the request even when the permission is already granted; the outcome comes back
        // asynchronously.
        ActivityCompat.requestPermissions(
                this.mActivity,
                new String[]{type.value()},
                REQUEST_CODE
        );
    }

    /**
     * 询问权限
     *
     * @param type
     * @return true-未授权，已发起请求，false-已授权
     */
    public boolean ask(CbprPermissions.Type type) {
        if (!this.isGranted(type)) {
            // A true result means only that a request was started, not that the user has answered.
            ActivityCompat.requestPermissions(
                    this.mActivity,
                    new String[]{type.value()},
                    REQUEST_CODE
            );

            return true;
        } else {
            return false;
        }
    }

    /**
     * 询问多个权限
     *
     * @param types Type[]
     * @return true-全部授权
     */
    public boolean askAll(CbprPermissions.Type[] types) {
        if (!this.isGrantedAll(types)) {
            // When any type is missing, every given type is requested, including ones already
            // granted.
            String[] items = CbprPermissions.convertTypesToStringArray(types);
            ActivityCompat.requestPermissions(
                    this.mActivity,
                    items,
                    REQUEST_CODE
            );

            return false;
        } else {
            return true;
        }
    }

    /**
     * Convert the Type object array to a string array
     *
     * @param types Type[]
     */
    public static String[] convertTypesToStringArray(CbprPermissions.Type[] types) {
        // One string per type, in the same order, so grantResults indexes line up with the input
        // array.
        String[] items = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            items[i] = types[i].value();
        }

        return items;
    }
}
