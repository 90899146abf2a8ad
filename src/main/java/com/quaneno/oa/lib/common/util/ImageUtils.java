/*
 * Saves an image to the shared Pictures collection. An http or https source is first downloaded to
 * the cache directory, and the downloaded file is then copied. Any other target is read as a Uri.
 * saveToAlbum inserts a MediaStore row and copies bytes into it. If the copy fails, the row is
 * deleted. Every outcome is reported with a toast.
 */
package com.quaneno.oa.lib.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.core.net.DownloadManager;
import com.quaneno.oa.lib.core.net.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;

/**
 * Saves a picture (a web URL, or a local file or content Uri) into the phone's album.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static void downloadAndSave(final Context context, Object target) {
        String source = String.valueOf(target);
        // Only the text form of target decides whether to download.
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // Prefers the external cache directory and falls back to internal cache when it is
            // unavailable.
            File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            // The time-stamped name keeps repeated saves from overwriting each other.
            String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
            DownloadManager.getInstance().download(source, dir.getAbsolutePath(), fileName, false, new HttpClient.Callback2() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public boolean shouldRetry(String error) {
                    // A failed download is not retried; onFailure shows the toast.
                    return false;
                }

                @Override
                public void onFailure(@Nullable Call call, @Nullable Exception e, @Nullable String error) {
                    ToastUtils.show("保存失败");
                }

                @Override
                public void onSuccess(String name) {
                    // the download hands on the file's name; the file is in dir
                    saveToAlbum(context, Uri.fromFile(new File(dir, name)));
                }

                @Override
                public void onStream(InputStream inputStream) {
                }
            });
        } else {
            // A Uri is used as is; any other object is parsed from its text.
            saveToAlbum(context, target instanceof Uri ? (Uri) target : Uri.parse(source));
        }
    }

    private static void saveToAlbum(Context context, Uri source) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The album file gets its own time-stamped name and is always labelled image/jpeg,
        // whatever the source format.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Places the new entry under the shared Pictures directory.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // The row is created before any bytes are written, so a failed copy must delete it.
        Uri target = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (target == null) {
            ToastUtils.show("保存失败");
            return;
        }
        // File Uris are opened directly from their path; every other scheme goes through the
        // content resolver.
        try (InputStream in = "file".equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : resolver.openInputStream(source);
             OutputStream out = resolver.openOutputStream(target)) {
            if (in == null || out == null) {
                // A missing stream is treated like an I/O failure, so the empty row is deleted
                // below.
                throw new IOException("no stream");
            }
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until end of stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            ToastUtils.show("已保存到相册");
        } catch (IOException e) {
            // Removes the half-written album entry so an empty image does not remain.
            resolver.delete(target, null, null);
            ToastUtils.show("保存失败");
        }
    }
}
