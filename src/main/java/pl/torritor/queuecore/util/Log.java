/*
 * Sets up the file logger library to write log lines into a per-subdirectory folder under the
 * app's file root, as long as the given permission object reports external storage write access.
 * The constructor runs init once, and the static level methods forward to the library no matter
 * which instance set it up. An inner formatter defines each line as time, level, tag and message,
 * and names each file by its hour with the instance's prefix and suffix.
 */
package pl.torritor.queuecore.util;

import android.content.Context;
import android.text.TextUtils;

import com.bosphere.filelogger.FL;
import com.bosphere.filelogger.FLConfig;
import com.bosphere.filelogger.FileFormatter;
import com.prilerix.cbprmobile.security.CbprPermissions;
import com.prilerix.cbprmobile.util.file.UtilFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    private Context context;
    private String subDirName;
    private File dirLogs;
    private LogFileFormatter formatter;
    /**
     * Checked once in init; if write access is missing, no logger configuration is set up.
     */
    private CbprPermissions perms;
    /**
     * Read by the inner formatter for every file name; empty strings add nothing around the hour
     * stamp.
     */
    private String fileNamePrefix = "";
    private String fileNameSuffix = "";

    public Log(Context context, String subDirName, String fileNamePrefix, String fileNameSuffix, CbprPermissions perms) {
        this.context = context;
        this.subDirName = subDirName;
        this.fileNamePrefix = fileNamePrefix;
        this.fileNameSuffix = fileNameSuffix;
        this.perms = perms;
        init();
    }

    public Log(Context context, String subDirName, CbprPermissions perms) {
        // Same as the full constructor with empty prefix and suffix, so files are named by the
        // hour stamp alone.
        this(context, subDirName,"","",perms);
    }


    public static void d(String tag, String msg) {
        FL.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        FL.e(tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        FL.e(tag, throwable);
    }

    /**
     * Writes two entries under the same tag: the message first, then the throwable.
     */
    public static void e(String tag, String msg, Throwable throwable) {
        FL.e(tag, msg);
        FL.e(tag, throwable);
    }

    public static void w(String tag, String msg) {
        FL.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        FL.i(tag, msg);
    }

    /**
     * Toggles the same library switch as setEnabled.
     */
    public static void logToFile(boolean logToFile) {
        FL.setEnabled(logToFile);
    }

    public static void setEnabled(boolean enabled) {
        FL.setEnabled(enabled);
    }

    private boolean init(){
        boolean successInit = false;
        // Without write access nothing is created, FL is not configured here, and false is
        // returned.
        if (perms.isGranted(CbprPermissions.Type.WriteExternalStorage)){
            // For example, subDirName "queue" gives the directory root + "logs/queue/"; an empty
            // or null name leaves files directly in "logs/".
            String directoryRoot = UtilFile.getDirectoryRoot() + "logs" + File.separator;
            if (!TextUtils.isEmpty(subDirName)) {
                directoryRoot += subDirName + File.separator;
            }
            dirLogs = new File(directoryRoot);
            if (!dirLogs.exists()) dirLogs.mkdirs();

            formatter = new LogFileFormatter();
            // Total size is capped at 1024 * 1024 * 32 = 33,554,432 bytes, i.e. 32 MiB, spread
            // over the stored files.
            FL.init(new FLConfig.Builder(context)
                    .minLevel(1)
                    .logToFile(true)
                    .dir(dirLogs)
                    .retentionPolicy(1)
                    .maxFileCount(168)
                    .maxTotalSize(1024 * 1024 * 32)
                    .formatter(formatter)
                    .build());
            // Logging is turned on once the config is in place; the static switches can change it
            // later.
            FL.setEnabled(true);
            successInit = true;
        }
        return successInit;
    }

    /**
     * Non-static inner class, so formatFileName reads the owning Log's prefix and suffix.
     */
    private class LogFileFormatter implements FileFormatter {
        /**
         * SimpleDateFormat is not thread-safe, so each thread that logs gets its own instance.
         */
        private final ThreadLocal<SimpleDateFormat> mTimeFmt = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
            }
        };
        private final ThreadLocal<SimpleDateFormat> mFileNameFmt = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                return new SimpleDateFormat("yyyyMMdd_HH", Locale.ENGLISH);
            }
        };

        private final String mLineFmt;
        /**
         * One Date per thread is reused and reset on every call, so no Date is allocated per line.
         */
        private final ThreadLocal<Date> mDate = new ThreadLocal<Date>() {
            @Override
            protected Date initialValue() {
                return new Date();
            }
        };

        private LogFileFormatter() {
            mLineFmt = "%s %s/%s: %s";
        }

        @Override
        public String formatLine(long timestamp, String level, String tag, String message) {
            mDate.get().setTime(timestamp);
            String time = mTimeFmt.get().format(mDate.get());
            // For example, a timestamp at 14:05:09.123 with level "D", tag "Main" and message "hi"
            // gives "14:05:09.123 D/Main: hi".
            return String.format(Locale.ENGLISH, mLineFmt, time, level, tag, message);
        }

        @Override
        public String formatFileName(long timestamp) {
            mDate.get().setTime(timestamp);
            // The pattern changes once an hour, so all lines written in the same hour go to one
            // name; with prefix "q_" and suffix "_a", the name is "q_", then yyyyMMdd_HH, then
            // "_a.txt".
            return fileNamePrefix + mFileNameFmt.get().format(mDate.get()) + fileNameSuffix + ".txt";
        }
    }

}
