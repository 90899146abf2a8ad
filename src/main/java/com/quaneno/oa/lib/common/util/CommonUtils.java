/*
 * Static helpers for file names and types, email and color parsing, WebView cache and cookie
 * clearing, pulling an embedded url parameter out of a link, and rendering a view to a bitmap and
 * saving it to the gallery. The methods keep no state and don't call each other.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.quaneno.oa.lib.common.R;
import com.quaneno.oa.lib.core.log.Logger;
import com.quaneno.oa.lib.core.storage.FileUtils2;
import com.tencent.smtt.sdk.QbSdk;

public class CommonUtils {

    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Example: "Report.Final.PDF" gives "pdf"; a name with no dot, or one ending in a dot,
        // gives "".
        int lastIndexOfD = fileName.lastIndexOf(".");
        if (lastIndexOfD < 0) {
            return "";
        }
        return fileName.substring(lastIndexOfD + 1).toLowerCase();
    }

    /**
     * 清除缓存
     * @param context context
     */
    public static void clearWebViewCache(Context context){
        //清除内核的缓存
        WebView webView = new WebView(context);
        // A throwaway WebView is created only to clear the shared cache, disk files included, and
        // is destroyed at once.
        webView.clearCache(true);
        webView.destroy();
        //清除X5内核的缓存
        QbSdk.clearAllWebViewCache(context,true);
    }
    public static int getFileIconRes(String name) {
        if (TextUtils.isEmpty(name)) {
            return R.drawable.common_file_unknown;
        }
        // Matching is case-sensitive on the full dotted suffix, so "scan.PDF" falls to the unknown
        // icon.
        if (name.endsWith(".zip")) {
            return R.drawable.common_file_zip;
        }
        if (name.endsWith(".pdf")) {
            return R.drawable.common_file_pdf;
        }
        else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
            return R.drawable.common_file_ppt;
        }
        else if (name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png")) {
            return R.drawable.common_file_photo;
        }
        else if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return  R.drawable.common_file_word;
        }
        else if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return  R.drawable.common_file_excel;
        }
        else {
            return  R.drawable.common_file_unknown;
        }
    }

    public static boolean isPreviewable(String path) {
        String extension = FileUtils2.getExtension(path);

        return extension.endsWith("pdf") || extension.endsWith("jpg") || extension.endsWith("jpeg")
                || extension.endsWith("png") || extension.endsWith("xls") || extension.endsWith("xlsx")
                || extension.endsWith("docx") || extension.endsWith("doc")
                || extension.endsWith("pptx")|| extension.endsWith("ppt");
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        return email.matches(regex);
    }


    public static boolean isImageFile(String outputFileName) {
        if (outputFileName == null) return false;
        // Checks the bare suffix without a dot and is case-sensitive, so "x.PNG" is false.
        return outputFileName.endsWith("jpg") || outputFileName.endsWith("jpeg") || outputFileName.endsWith("png");
    }

    public static int parseThemeColor(String themeColor) {
        if (themeColor == null) {
            return Color.TRANSPARENT;
        }
        try {
            // Example: "#FF0000" gives opaque red; null or an unparseable string gives
            // TRANSPARENT.
            return Color.parseColor(themeColor);
        } catch (IllegalArgumentException e) {
            Logger.errorWithThrowable("HomeFragment", "theme color parse error", e);
            return Color.TRANSPARENT;
        }
    }

    public static void clearCookies(Context context) {
        // The sync manager is created first for older platforms; removal is then requested through
        // both the legacy call and the newer one, the latter with no callback.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeAllCookies(null);
    }

    public static String getUserAgent() {
        return "GTMINI/0.2";
    }

    public static String extractUrlParam(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        try {
            if (url.contains("?url=")) {
                // The ? is escaped because split takes a regular expression.
                String[] parts = url.split("\\" + "?url=");
                if (parts.length > 1) {
                    String url2 = url.replace(parts[0] + "?url=", "");
                    return url2;
                }
            }
            if (url.contains("&url=")) {
                String[] parts = url.split("&url=");
                if (parts.length > 1) {
                    return url.replace(parts[0] + "&url=", "");
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    public static Bitmap captureView(View view, int width, int height) {
        // Example: 1080 by 1920 at 4 bytes per pixel allocates 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Layout uses the LayoutParams width and height, so the view needs explicit pixel sizes
        // there rather than MATCH_PARENT or WRAP_CONTENT; anything drawn outside width by height
        // is clipped.
        view.layout(0, 0,
                view.getLayoutParams().width,
                view.getLayoutParams().height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Saves the bitmap to the device's pictures (the system gallery); returns whether it was
     * stored.
     */
    public static boolean saveImage(Context context, Bitmap bitmap) {
        // The same timestamped title is used as both title and description.
        String title = "IMG_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }
}
