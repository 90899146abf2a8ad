/*
 * Detects new screenshots and screen recordings by watching the internal and external MediaStore
 * image and video tables with four ContentObservers, whose callbacks run on the main looper. On
 * each change it reads the newest row; that row's path, date taken and size go through
 * isScreenShot, and each match is passed once per path to the ScreenShotListener. create,
 * startListening and stopListening must be called on the main thread. Both listening methods reset
 * startTime and recentPaths, which every check reads. The usual order is create, setListener,
 * startListening, then stopListening.
 */
package com.quaneno.oa.lib.common.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ScreenShotListenManager {
    /**
     * 读取媒体数据库时需要读取的列，其中 WIDTH 和 HEIGHT 字段在 API 16 之后才有
     */
    private static final String[] mediaProjection = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media._ID

    };

    /**
     * Used from API 16 on, so width and height come from the row instead of from decoding the
     * file.
     */
    private static final String[] mediaProjectionWithSize = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media._ID

    };

    /**
     * Video versions of the image projections, chosen by the same API check.
     */
    private static final String[] videoProjection = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media._ID
    };

    private static final String[] videoProjectionWithSize = {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media._ID
    };

    /**
     * 截屏依据中的路径判断关键字
     */
    private static final String[] screenshotKeywords = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap",
            "svid"
    };

    private Context context;
    private ImageObserver imageObserver;
    private VideoObserver videoObserver;
    private ImageObserver externalImageObserver;
    private VideoObserver externalVideoObserver;
    private ScreenShotListener listener;
    /**
     * Wall-clock time of the last startListening, or 0 while stopped; rows taken before it are
     * never reported.
     */
    private long startTime = 0;
    /**
     * 已回调过的路径
     */
    private final List<String> recentPaths = new ArrayList<String>();
    /**
     * The observers are built with this main-looper handler, so onChange, the media queries and
     * all use of recentPaths run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the size measured with the first instance's context is shared by all later
     * instances.
     */
    private static Point screenSize;

    private ScreenShotListenManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.context = context;
        if (screenSize == null) {
            screenSize = getRealScreenSize();
            if (screenSize != null) {
                String s = "Screen Real Size: " + screenSize.x + " * " + screenSize.y;
            }
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Builds the exception message from one frame of the current stack, or uses null when
            // fewer than four frames are available.
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String methodMsg = null;
            if (elements != null && elements.length >= 4) {
                methodMsg = elements[3].toString();
            }
            throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
        }
    }

    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            // The Point exists before any lookup can throw, so a failure in the outer try returns
            // (0,0) rather than null; isScreenShot then rejects every capture with a positive
            // width or height.
            screenSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = windowManager.getDefaultDisplay();
            // From API 17, getRealSize reports the full display size. Older releases try the
            // reflective raw-size getters and fall back to getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultDisplay.getRealSize(screenSize);
            } else {
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Integer realWidth = (Integer) mGetRawW.invoke(defaultDisplay);
                    Integer realHeight = (Integer) mGetRawH.invoke(defaultDisplay);
                    screenSize.set(realWidth, realHeight);
                } catch (Exception e) {
                    screenSize.set(defaultDisplay.getWidth(), defaultDisplay.getHeight());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    public static ScreenShotListenManager create(Context context) {
        checkMainThread();
        return new ScreenShotListenManager(context);
    }

    public void stopListening() {
        checkMainThread();
        // Each observer is unregistered and nulled separately, so a failure on one does not stop
        // the others, and a repeated call does nothing more.
        if (imageObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(imageObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            imageObserver = null;
        }

        if (externalImageObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalImageObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalImageObserver = null;
        }

        if (videoObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(videoObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoObserver = null;
        }

        if (externalVideoObserver != null) {
            try {
                context.getContentResolver().unregisterContentObserver(externalVideoObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            externalVideoObserver = null;
        }
        startTime = 0;
        recentPaths.clear();
    }

    public void startListening() {
        checkMainThread();
        // Call stopListening before starting again: these fields are overwritten, so observers
        // from an earlier start could no longer be unregistered through stopListening.
        recentPaths.clear();
        // Set before registering, so the first notification already compares against this start
        // time.
        startTime = System.currentTimeMillis();

        imageObserver = new ImageObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalImageObserver = new ImageObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        videoObserver = new VideoObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, handler);
        externalVideoObserver = new VideoObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, handler);

        // With notifyForDescendants false, an observer hears only about changes to its exact table
        // URI or its ancestors, not about item URIs below it.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, imageObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalImageObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, false, videoObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, externalVideoObserver);
    }


    private void handleVideoChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // This query always reads the external video table, newest first; contentUri only
            // supplies the base of the item Uri given to the listener.
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? videoProjection : videoProjectionWithSize,
                    null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC"
            );
            if (cursor == null) {
                Log.e("ScreenShotListenManager", "Deviant logic.");
                return;
            }
            // An empty table leaves nothing to report.
            if (!cursor.moveToFirst()) {
                return;
            }

            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int displayName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);

            int widthIndex = -1;
            int heightIndex = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
            }

            // Only the first, newest row is examined, so several files added before one
            // notification produce at most one report.
            int id = cursor.getInt(idIndex);
            String displayNameStr = cursor.getString(displayName);
            Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(id));
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int width;
            int height;
            // The width and height columns are in the projection only from API 16; older releases
            // decode the file bounds instead.
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                Point size = readImageSize(data);
                width = size.x;
                height = size.y;
            }
            dispatchVideo(uri, data, dateTaken, displayNameStr, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleImageChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Unlike the video handler, this queries the table that changed, so internal and
            // external images are checked separately, each sorted newest first.
            cursor = context.getContentResolver().query(
                    contentUri,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? mediaProjection : mediaProjectionWithSize,
                    null, null,
                    "date_added desc"
            );
            if (cursor == null) {
               Log.e("ScreenShotListenManager", "Deviant logic.");
                return;
            }
            if (!cursor.moveToFirst()) {
                return;
            }

            // 获取各列的索引
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int dateTakenIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int displayName = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);

            int widthIndex = -1;
            int heightIndex = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                widthIndex = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                heightIndex = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);
            }

            // 获取行数据
            int id = cursor.getInt(idIndex);
            Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(id));
            String displayNameStr = cursor.getString(displayName);
            String data = cursor.getString(dataIndex);
            long dateTaken = cursor.getLong(dateTakenIndex);
            int width;
            int height;
            if (widthIndex >= 0 && heightIndex >= 0) {
                width = cursor.getInt(widthIndex);
                height = cursor.getInt(heightIndex);
            } else {
                // 缺失宽高信息时，主动解析图片尺寸作为兜底方案
                Point size = readImageSize(data);
                width = size.x;
                height = size.y;
            }
            dispatchImage(uri, data, dateTaken, displayNameStr, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 关闭游标
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * 读取图片宽高，用于缺失媒体库尺寸字段时的兜底判断。
     */
    private Point readImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, without allocating pixels. If the file cannot be decoded,
        // outWidth and outHeight are -1, which then passes the screen-size check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    private void dispatchImage(final Uri imageUri, final String imagePath, final long dateTaken,
                          final String displayName, final int width, final int height) {
        // 判断是否是符合的截屏
        if (isScreenShot(imagePath, dateTaken, width, height)) {
           String s =  "ScreenShot: path = " + imagePath + "; size = " + width + " * " + height
                    + "; date = " + dateTaken;

            // checkCallback records the path as a side effect, and it runs only when a listener is
            // set; with no listener, the path is not remembered.
            if (listener != null && !checkCallback(imagePath)) {
                listener.onImageScreenShot(imageUri, imagePath, dateTaken, displayName);
            }
        } else {
            // 媒体数据库有数据改变，但不符合截屏规则
           String s = "Media content changed, but not screenshot: path = " + imagePath
                    + "; size = " + width + " * " + height + "; date = " + dateTaken;

        }
    }

    private void dispatchVideo(final Uri imageUri, final String imagePath, final long dateTaken,
                          final String displayName, final int width, final int height) {
        // 判断是否是符合的截屏
        if (isScreenShot(imagePath, dateTaken, width, height)) {
            String s =  "ScreenShot: path = " + imagePath + "; size = " + width + " * " + height
                    + "; date = " + dateTaken;

            // Images and videos share recentPaths, so a path already reported by one handler is
            // not reported again by the other.
            if (listener != null && !checkCallback(imagePath)) {
                listener.onVideoScreenShot(imageUri, imagePath, dateTaken, displayName);
            }
        } else {
            // 媒体数据库有数据改变，但不符合截屏规则
            String s = "Media content changed, but not screenshot: path = " + imagePath
                    + "; size = " + width + " * " + height + "; date = " + dateTaken;

        }
    }

    // 判断指定的数据行是否符合截屏条件
    private boolean isScreenShot(String imagePath, long dateTaken, int width, int height) {
        /*
          回调条件
          1.读取到的数据更改时间必须在观察者监听区间内及10秒内
          2.读取到的宽高不能超过屏幕宽高（横竖两个方向都超过时才排除）
          3.路径需要包含截屏关键字
         */
        if (dateTaken < startTime || System.currentTimeMillis() - dateTaken > 10 * 1000) {
            // Example: listening started at 1000 ms and it is now 20000; a row taken at 9000 is
            // 11000 ms old and is rejected. DATE_TAKEN is in milliseconds, like currentTimeMillis.
            return false;
        }

        // A size is rejected only when it exceeds the screen in both orientations. On a 1080 x
        // 2340 screen, a 2340 x 1080 landscape capture passes, while 1440 x 2560 fails both ways.
        // With no screen size, this check is skipped.
        if (screenSize != null && (width > screenSize.x || height > screenSize.y)) {
            if (height > screenSize.x || width > screenSize.y) {
                return false;
            }
        }

        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        // The path is lowercased so the keywords match regardless of case.
        String path = imagePath.toLowerCase();
        // 判断图片路径是否含有指定的关键字之一, 如果有, 则认为当前截屏了
        for (String keyWork:screenshotKeywords){
            // The keywords are lowercase and are matched as substrings of the lowercased path, so
            // a directory or file name containing any one of them counts.
            if (path.contains(keyWork)) {
                return true;
            }

        }
        return false;
    }

    // 是否已回调过
    private boolean checkCallback(String imagePath) {
        // Keeps at most 20 recent paths: at 20, the oldest 5 are dropped before the new one is
        // added, leaving 16. A path dropped this way can be reported again.
        if (recentPaths.contains(imagePath)) {
            return true;
        }
        if (recentPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                recentPaths.remove(0);
            }
        }
        recentPaths.add(imagePath);
        return false;
    }

    public void setListener(ScreenShotListener listener) {
        // May be replaced or set to null at any time; with null, matches are found but not
        // reported or recorded.
        this.listener = listener;
    }

    public interface ScreenShotListener {
        void onImageScreenShot(Uri uri, String path, long date, String displayName);
        void onVideoScreenShot(Uri uri, String path, long date, String displayName);
    }


    /**
     * 内部类：图片变化观察者，用于监听媒体数据库的图片变化
     */
    private class ImageObserver extends ContentObserver {

        /**
         * The table this observer was registered for; handleImageChange uses it both as the query
         * target and as the base of the item Uri.
         */
        private Uri uri;

        /**
         * 构造函数
         * @param uri 监听的媒体数据库 URI
         * @param handler 处理事件的 Handler
         */
        public ImageObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        /**
         * 当监听到的图片发生变化时调用的回调方法
         * @param selfChange 是否为自身触发的变化
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 调用 handleImageChange 方法处理图片变化
            handleImageChange(uri);
        }
    }

    /**
     * 内部类：视频变化观察者，用于监听媒体数据库的视频变化
     */
    private class VideoObserver extends ContentObserver {

        /**
         * Passed to handleVideoChange, which uses it only to build the item Uri.
         */
        private Uri uri;

        /**
         * 构造函数
         * @param uri 监听的媒体数据库 URI
         * @param handler 处理事件的 Handler
         */
        public VideoObserver(Uri uri, Handler handler) {
            super(handler);
            this.uri = uri;
        }

        /**
         * 当监听到的视频发生变化时调用的回调方法
         * @param selfChange 是否为自身触发的变化
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // 调用 handleVideoChange 方法处理视频变化
            handleVideoChange(uri);
        }
    }


}
