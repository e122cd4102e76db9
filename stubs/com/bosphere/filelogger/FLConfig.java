/*
 * Stand-in for the file logger library (com.bosphere.filelogger), which no registry serves here.
 * Only the members that pl.torritor.queuecore.util.Log calls.
 */
package com.bosphere.filelogger;

import android.content.Context;

import java.io.File;

public class FLConfig {
    final int minLevel;
    final boolean logToFile;
    final File dir;
    /**
     * Kept but read nowhere in this stub, unlike the library, where it selects which limit
     * applies.
     */
    final int retentionPolicy;
    final int maxFileCount;
    final long maxTotalSize;
    final FileFormatter formatter;

    private FLConfig(Builder b) {
        minLevel = b.minLevel;
        logToFile = b.logToFile;
        dir = b.dir;
        retentionPolicy = b.retentionPolicy;
        maxFileCount = b.maxFileCount;
        maxTotalSize = b.maxTotalSize;
        formatter = b.formatter;
    }

    public static class Builder {
        private int minLevel = android.util.Log.VERBOSE;
        private boolean logToFile;
        private File dir;
        private int retentionPolicy;
        private int maxFileCount = Integer.MAX_VALUE;
        private long maxTotalSize = Long.MAX_VALUE;
        private FileFormatter formatter;

        public Builder(Context context) {
            dir = context.getFilesDir();
        }

        public Builder minLevel(int level) { minLevel = level; return this; }
        public Builder logToFile(boolean value) { logToFile = value; return this; }
        public Builder dir(File value) { dir = value; return this; }
        public Builder retentionPolicy(int value) { retentionPolicy = value; return this; }
        public Builder maxFileCount(int value) { maxFileCount = value; return this; }
        public Builder maxTotalSize(long value) { maxTotalSize = value; return this; }
        public Builder formatter(FileFormatter value) { formatter = value; return this; }

        public FLConfig build() {
            return new FLConfig(this);
        }
    }
}
