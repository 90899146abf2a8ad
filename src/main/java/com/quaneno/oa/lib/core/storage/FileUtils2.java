/*
 * Static file helpers: human-readable size text, splitting a name around its last dot, removing a
 * tree of files and copying one file to another by streaming its bytes.
 */
package com.quaneno.oa.lib.core.storage;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;

public class FileUtils2 {

    /**
     * Sizes above 1 GB are shown in GB, above 1 MB in MB, otherwise in KB. The boundaries are
     * strict, so exactly 1048576 bytes stays in KB and prints "1,024KB" in a locale that groups
     * digits.
     */
    public static String formatSize(long size) {

        // The value starts in KB, so later branches divide only by the remaining factor; 2097152
        // bytes gives 2048, then 2048 / 1024 = 2, printed "2MB".
        float temp_size = (float) size / 1024;//先除以1024
        String format = "KB";

        if (size > 1073741824) { //size大于1GB，则以GB为单位
            temp_size /= (1024 * 1024);
            format = "GB";

        } else if (size > 1048576) { //size大于1MB，则以MB为单位
            temp_size /= 1024;
            format = "MB";

        }

        // Uses the default locale, so the decimal and grouping separators follow the device; 1536
        // bytes prints "1.5KB" in an English locale.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(1);

        return numberFormat.format(temp_size) + format;
    }

    /**
     * Cuts at the last dot only, so "archive.tar.gz" becomes "archive.tar"; a name without a dot
     * is returned unchanged, as are null and empty input.
     */
    public static String stripExtension(String str) {
        if (str == null || str.length() <= 0) return str;
        int dot = str.lastIndexOf('.');
        if ((dot > -1) && (dot < (str.length()))) {
            return str.substring(0, dot);
        }
        return str;
    }

    /**
     * The result keeps the leading dot, so "photo.jpg" gives ".jpg"; null, empty input or a name
     * with no dot gives "".
     */
    public static String getExtension(String filename) {
        if (TextUtils.isEmpty(filename)) return "";
        int dot = filename.lastIndexOf('.');
        if ((dot > -1)) {
            return filename.substring(dot);
        }
        return "";
    }


    /**
     * Nothing happens when the path does not exist. A directory is walked child by child through
     * its absolute path, and plain files are deleted where they are found.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (File child : files) {
                    deleteRecursively(child.getAbsolutePath());
                }
            } else {
                file.delete();
            }
        }
    }


    /**
     * Returns false when the copy failed, so the caller does not use a missing or cut-off file.
     */
    public static boolean copyFile(File oldFile, File newFile) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            FileInputStream fileInputStream = new FileInputStream(oldFile);
            byte[] buffer = new byte[4096];
            int count = -1;
            // Stops when read returns -1 at end of stream; each block written is flushed before
            // the next read.
            while ((count = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, count);
                fileOutputStream.flush();
            }
            fileOutputStream.close();
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;

    }


}
