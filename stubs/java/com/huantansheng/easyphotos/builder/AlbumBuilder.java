// Stand-in for EasyPhotos' album builder (com.huantansheng.easyphotos), which is not served here,
// with the setters the app calls: the FileProvider authority, how many pictures, how many videos,
// videos only, videos too, a/b/c(boolean) album display options whose meaning the app's use does
// not show (kept, unused here); start opens the album screen (EasyPhotosActivity) for a request
// code: it opens the system camera, or the system picker for the chosen kinds
// (several at once when more than one may be picked), and answers as the album does.
package com.huantansheng.easyphotos.builder;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class AlbumBuilder {
    private final Activity activity;
    private final boolean camera;
    private String fileProviderAuthority;
    private int count = 1;
    private int videoCount = 1;
    private boolean videoOnly;
    private boolean includeVideo;
    private boolean optionA;
    private boolean optionB;
    private boolean optionC;

    public AlbumBuilder(Activity activity, boolean camera) {
        this.activity = activity;
        this.camera = camera;
    }

    public AlbumBuilder setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public AlbumBuilder setCount(int count) {
        this.count = count;
        return this;
    }

    public AlbumBuilder setVideoCount(int videoCount) {
        this.videoCount = videoCount;
        return this;
    }

    public AlbumBuilder onlyVideo() {
        this.videoOnly = true;
        return this;
    }

    public AlbumBuilder setVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    public AlbumBuilder a(boolean option) {
        this.optionA = option;
        return this;
    }

    public AlbumBuilder b(boolean option) {
        this.optionB = option;
        return this;
    }

    public AlbumBuilder c(boolean option) {
        this.optionC = option;
        return this;
    }

    public void start(int requestCode) {
        Intent intent = null;
        if (!camera) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (videoOnly) {
                intent.setType("video/*");
            } else if (includeVideo) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                intent.setType("image/*");
            }
            // This only chooses single or multiple selection. The system picker sets no upper
            // limit, whereas the real album stops at the set count or video count.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, (videoOnly ? videoCount : count) > 1);
        }
        activity.startActivityForResult(new Intent(activity, EasyPhotosActivity.class)
                .putExtra(EasyPhotosActivity.EXTRA_CAMERA, camera).putExtra(EasyPhotosActivity.EXTRA_PICK, intent)
                .putExtra(EasyPhotosActivity.EXTRA_AUTHORITY, fileProviderAuthority), requestCode);
    }
}
