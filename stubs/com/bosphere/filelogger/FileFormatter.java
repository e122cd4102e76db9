/*
 * Stand-in for the file logger library (com.bosphere.filelogger), which no registry serves here.
 * Only the members that pl.torritor.queuecore.util.Log calls.
 */
package com.bosphere.filelogger;

public interface FileFormatter {
    String formatLine(long timestamp, String level, String tag, String message);

    String formatFileName(long timestamp);
}
