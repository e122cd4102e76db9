/*
 * Stand-in for the file logger library (com.bosphere.filelogger), which no registry serves here.
 * Only the members that pl.torritor.queuecore.util.Log calls: each line goes to android.util.Log
 * and, once configured and enabled, is formatted and appended to the file the formatter names,
 * the oldest files being deleted past the count and size limits.
 */
package com.bosphere.filelogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Comparator;

public final class FL {
    private static FLConfig config;
    private static volatile boolean enabled;

    private FL() {
    }

    public static synchronized void init(FLConfig flConfig) {
        config = flConfig;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, "E", tag, msg);
    }

    public static void e(String tag, Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        log(android.util.Log.ERROR, "E", tag, sw.toString());
    }

    private static void log(int level, String letter, String tag, String msg) {
        android.util.Log.println(level, tag, String.valueOf(msg));
        FLConfig c = config;
        if (!enabled || c == null || !c.logToFile || c.formatter == null || level < c.minLevel) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (FL.class) {
            c.dir.mkdirs();
            File file = new File(c.dir, c.formatter.formatFileName(now));
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(c.formatter.formatLine(now, letter, tag, msg));
                writer.write('\n');
            } catch (IOException ex) {
                android.util.Log.w("FL", "cannot write " + file, ex);
                return;
            }
            trim(c);
        }
    }

    private static void trim(FLConfig c) {
        File[] files = c.dir.listFiles(File::isFile);
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        int count = files.length;
        // Both limits apply whatever retentionPolicy holds, whereas the library uses that policy
        // to choose between no limit, the file count and the total size.
        for (int i = 0; i < files.length - 1 && (count > c.maxFileCount || total > c.maxTotalSize); i++) {
            total -= files[i].length();
            if (files[i].delete()) {
                count--;
            }
        }
    }
}
