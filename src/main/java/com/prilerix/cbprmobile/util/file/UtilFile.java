package com.prilerix.cbprmobile.util.file;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Paths on the shared storage and plain file writes. Directory paths end with a separator, so
 * callers append file names.
 */
public class UtilFile {

    public static String getDirectoryRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String getPublicDirectoryDownloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                + File.separator;
    }

    public static void writeToFile(String dir, String name, byte[] data, boolean append) throws Exception {
        File directory = new File(dir);
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(directory, name), append)) {
            out.write(data);
        }
    }

    /**
     * Replaces a file already named to.
     */
    public static boolean renameFile(String dir, String from, String to) {
        File source = new File(dir, from);
        File target = new File(dir, to);
        if (!source.exists()) {
            return false;
        }
        target.delete();
        return source.renameTo(target);
    }
}
