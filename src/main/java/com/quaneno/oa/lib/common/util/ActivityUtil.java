/*
 * Static helpers that take an Activity or Context. They check whether an activity is usable and
 * find the current process name. They also copy text, and they start the browser, the settings
 * page and the file or image pickers. Two methods read the path or display name of a returned Uri.
 * Each start that can fail because no app handles the intent shows a toast instead of throwing,
 * except openAppSettings. The two-word aliases just delegate to the main method.
 */
package com.quaneno.oa.lib.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;

import java.util.List;

/**
 * Small activity helpers: liveness checks, the process name, clipboard, browser, settings, file
 * pickers and reading a picked Uri.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * True when there is no activity to work with: null, finishing or destroyed.
     */
    public static boolean isDestroyed(Activity activity) {
        // Short-circuits, so a null activity is never dereferenced.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isInvalid(Activity activity) {
        return isDestroyed(activity);
    }

    public static String getProcessName(Context context) {
        // From Android P on, the name comes straight from the platform without a process list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Older versions look through the running processes for one whose pid matches this
        // process; a missing service or list gives null.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label is fixed as "text"; a missing clipboard service silently does
            // nothing.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Opens the url in the system browser; with none installed a toast says so.
     */
    public static void openBrowser(Context context, String url) {
        // A null or empty url opens nothing and shows no toast.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.common_browser_not_find);
        }
    }

    public static void openUrl(Context context, String url) {
        openBrowser(context, url);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Targets this app's own details page through a "package:" Uri.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Lets the user pick any file; the Uri comes back in onActivityResult under requestCode.
     */
    public static void openFileChooser(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // The chooser has no title (null).
            activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.common_filemanager_not_find);
        }
    }

    public static void startFileChooser(Activity activity, int requestCode) {
        openFileChooser(activity, requestCode);
    }

    public static void pickImage(Activity activity, int requestCode) {
        // Picks from the external images collection; the result comes back under requestCode.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.common_filemanager_not_find);
        }
    }

    /**
     * The file path behind a picked Uri: a file Uri's path, or a content Uri's data column; null
     * when the provider doesn't tell.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // The DATA column may be absent or null for some providers, so the index is checked
            // and null is possible.
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                // A provider that refuses the query gives null rather than an exception.
                return null;
            }
        }
        // Any other scheme, or a content Uri without a DATA row, gives null.
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String getFilePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * The display name of a picked Uri, or its last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // An empty display name is treated as missing and falls through to the path
                    // segment.
                    if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                // falls back to the path
            }
        }
        return uri.getLastPathSegment();
    }
}
