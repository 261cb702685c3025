/*
 * Path helpers: one takes the last URL segment, the other empties a folder, clearing each
 * subfolder before deleting it.
 */
package com.calledor.ksmcb.util;

import java.io.File;

public class FileUtil {
    /** Last path segment; "" for null. */
    public static String getFileName(String url) {
        return url == null ? "" : url.substring(url.lastIndexOf('/') + 1);
    }

    /** Deletes everything inside the folder. */
    public static void deleteDir(String path) {
        File[] files = new File(path).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // A directory must be empty before File.delete succeeds, so its contents go first; the
            // top folder itself is kept.
            if (files[i].isDirectory()) deleteDir(files[i].getPath());
            files[i].delete();
        }
    }
}
