// Stand-in for EasyPhotos' album screen (com.huantansheng.easyphotos), which is not served here.
// It has no album of its own: it asks the phone's picker (or camera) for what its builder set and
// answers as the album does, with the picked pictures as Photo entries under
// "keyOfEasyPhotosResult" (and "keyOfEasyPhotosResultSelectedOriginal"); nothing picked cancels.
package com.huantansheng.easyphotos.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class EasyPhotosActivity extends Activity {
    public static final String EXTRA_CAMERA = "easyPhotosCamera";
    public static final String EXTRA_PICK = "easyPhotosPick";
    public static final String EXTRA_AUTHORITY = "easyPhotosAuthority";

    private Uri cameraOutput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            File file = new File(getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            cameraOutput = FileProvider.getUriForFile(this, getIntent().getStringExtra(EXTRA_AUTHORITY), file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = getIntent().getParcelableExtra(EXTRA_PICK);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Photo> photos = new ArrayList<>();
        if (resultCode == RESULT_OK && cameraOutput != null) {
            photos.add(new Photo(cameraOutput));
        } else if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) photos.add(new Photo(clip.getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                photos.add(new Photo(data.getData()));
            }
        }
        if (photos.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("keyOfEasyPhotosResult", photos)
                    .putExtra("keyOfEasyPhotosResultSelectedOriginal", false));
        }
        finish();
    }
}
