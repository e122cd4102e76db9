/*
 * Sets up process-wide services when the application starts. It installs an uncaught-exception
 * handler that is tied to the subclass's log activity, creates a permission helper and then sets
 * up logging. File logging is switched on only when write-external-storage permission is granted.
 * initLogs is static and takes its own context and permissions, so it does not need an application
 * instance.
 */
package pl.torritor.queuecore;

import android.app.Application;
import android.content.Context;

import com.prilerix.cbprmobile.security.CbprPermissions;
import com.prilerix.cbprmobile.util.UtilSystem;
import com.prilerix.cbprmobile.util.UtilUncaughtException;

import pl.torritor.queuecore.util.Log;

public abstract class CoreApplication extends Application {
    private UtilUncaughtException uncaughtException;
    private CbprPermissions perms;


    @Override
    public void onCreate() {
        super.onCreate();
        uncaughtException = new UtilUncaughtException(this, getClassLogActivity());
        perms = new CbprPermissions(this);
        initLogs(this, perms);
    }

    public static void initLogs(final Context context, final CbprPermissions perms) {
        new Log(
                context,
                context.getPackageName(),
                "",
                "_v" + UtilSystem.getVersionName(context),
                perms);
        // Without the permission, neither logToFile nor setEnabled is called here.
        if (perms.isGranted(CbprPermissions.Type.WriteExternalStorage)) {
            Log.logToFile(true);
            Log.setEnabled(true);
        }
    }

    public abstract Class getClassLogActivity();

}
