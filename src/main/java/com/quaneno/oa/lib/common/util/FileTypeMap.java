/*
 * Maps a URL's file extension to an integer kind through a static table filled once. Only the last
 * path segment's extension is used, compared in lower case. A URL with no extension counts as a
 * web page only when it starts with http or https.
 */
package com.quaneno.oa.lib.common.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kind of a file from its URL's extension: 1 Word, 2 Excel, 3 image, 4 PDF, 5 PowerPoint,
 * 6 archive, 7 text, 8 web page (no file extension, or a page one), 9 video, 0 anything else.
 */
public final class FileTypeMap {
    /**
     * Keys are lower-case extensions without the dot.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        put(1, "doc", "docx");
        put(2, "xls", "xlsx");
        put(3, "jpg", "jpeg", "png", "gif", "bmp", "webp");
        put(4, "pdf");
        put(5, "ppt", "pptx");
        put(6, "zip", "rar", "7z");
        put(7, "txt");
        put(8, "html", "htm", "aspx", "jsp", "php", "do");
        put(9, "mp4", "mov", "3gp");
    }

    private FileTypeMap() {
    }

    private static void put(int type, String... extensions) {
        for (String extension : extensions) {
            // A repeated extension keeps the type from its last put.
            TYPES.put(extension, type);
        }
    }

    public static int getFileType(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            // A string without a path falls back to the raw text.
            path = url;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return url.startsWith("http://") || url.startsWith("https://") ? 8 : 0;
        }
        // Case-insensitive, so "A.PDF" is type 4.
        Integer type = TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? 0 : type;
    }
}
