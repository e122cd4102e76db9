/*
 * Reacts to system broadcasts in two ways. On a normal or locked boot-completed event it changes
 * the received intent's action to the app's matching local action and sends that same intent on
 * through UtilSystem.sendBroadcastLocal. When the app's own package has been replaced, it starts
 * the activity class that the subclass supplies through getClassMainActivity. Subclasses can
 * override onMyPackageReplaced to change that restart step.
 */
package pl.torritor.queuecore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prilerix.cbprmobile.util.UtilSystem;

public abstract class BootReceiver extends BroadcastReceiver {

    public static final String ACTION_BOOT_COMPLETED_LOCAL =
            "pl.torritor.queuescreen.action.BOOT_COMPLETED_LOCAL";
    public static final String ACTION_BOOT_LOCKED_COMPLETED_LOCAL =
            "pl.torritor.queuescreen.action.BOOT_LOCKED_COMPLETED_LOCAL";
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action may be null; comparing from the constant side keeps the checks null-tolerant,
        // and the inner action.equals calls are reached only once a constant has matched.
        String action = intent.getAction();
        Log.d(TAG, "onReceive: " + action);
        // Runs for every received action, before any branch is taken.
        Utils.getPreferences(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) ||
                Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            // Re-broadcast boot events locally under the app's own actions
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                // The received intent itself is changed, so its extras and other fields go out
                // with the local broadcast.
                intent.setAction(ACTION_BOOT_COMPLETED_LOCAL);
            } else if (action.equals(Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
                intent.setAction(ACTION_BOOT_LOCKED_COMPLETED_LOCAL);
            }
            UtilSystem.sendBroadcastLocal(context, intent);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            onMyPackageReplaced(context, getClassMainActivity());
        }
    }

    protected void onMyPackageReplaced(Context context, Class activity) {
        Intent i = new Intent(context, activity);
        // Starting an activity from a non-activity context such as a receiver's needs
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    public abstract Class getClassMainActivity();
}
