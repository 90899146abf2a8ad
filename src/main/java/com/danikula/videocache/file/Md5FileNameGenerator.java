/*
 * Turns a url into a cache file name: the MD5 of the whole url, then a dot and the extension when
 * getExtension finds one, so one url always gives the same name and the suffix survives.
 */
package com.danikula.videocache.file;

import android.text.TextUtils;

import com.danikula.videocache.ProxyCacheUtils;

/**
 * Builds a cache file name from {@code ProxyCacheUtils.computeMD5(url)} and keeps the url's short extension, if any.
 */
public class Md5FileNameGenerator implements FileNameGenerator {
    // 返回 url 末尾的扩展名（最多 4 个字符），例如 a.com/file/n.exe 返回 exe，没有时返回空串
    private String getExtension(String str) {
        String str2 = "";
        int lastIndexOf = str.lastIndexOf(46);
        int lastIndexOf2 = str.lastIndexOf(47);
        // Keeps the suffix only if the last dot comes after the last slash and at most 4
        // characters follow it, so "a/v.mpeg4" gives no extension.
        if (lastIndexOf != -1 && lastIndexOf > lastIndexOf2 && (lastIndexOf + 2) + 4 > str.length()) {
            str2 = str.substring(lastIndexOf + 1);
        }
        return str2;
    }

    @Override
    public String generate(String str) {
        String extension = getExtension(str);
        String name = ProxyCacheUtils.computeMD5(str);
        // A url such as "a.com/video" has no dot after its last slash, so its name is the bare
        // hash with no dot.
        if (!TextUtils.isEmpty(extension)) {
            name = name + "." + extension;
        }
        return name;
    }
}
