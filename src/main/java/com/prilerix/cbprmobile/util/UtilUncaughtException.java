package com.prilerix.cbprmobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: saves the crash log in the "pref_log" preferences and
 * opens the log activity. The next start reads the saved log with loadLog and drops it with
 * clearLog.
 */
public class UtilUncaughtException implements Thread.UncaughtExceptionHandler {
    private static final String PREF_NAME = "pref_log";
    private static final String PREF_LOG = "log";

    private final Context context;
    private final Class logActivityClass;

    public UtilUncaughtException(Context context, Class logActivityClass) {
        this.context = context;
        this.logActivityClass = logActivityClass;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter sw = new StringWriter();
        sw.append("thread=").append(thread.getName()).append('\n');
        throwable.printStackTrace(new PrintWriter(sw));
        prefs(context).edit().putString(PREF_LOG, sw.toString()).commit();

        Intent intent = new Intent(context, logActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String loadLog(Context context) {
        return prefs(context).getString(PREF_LOG, null);
    }

    public static void clearLog(Context context) {
        prefs(context).edit().remove(PREF_LOG).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
