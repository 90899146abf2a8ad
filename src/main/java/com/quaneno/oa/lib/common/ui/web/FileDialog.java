/*
 * Bottom-anchored dialog that offers file, image or video, camera and cancel choices.
 * showForMimeTypes sets acceptImage and acceptVideo from the accepted types and then shows the
 * dialog. onStart reads those flags to hide or relabel the media and camera rows. Every button
 * reports to the listener and then dismisses. The flags must be set before show(), and
 * showForMimeTypes does this.
 */
package com.quaneno.oa.lib.common.ui.web;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaneno.oa.lib.common.R;

public class FileDialog extends Dialog {

    TextView fileText;
    TextView cameraText;
    TextView imageText;
    TextView cancelText;
    LinearLayout cameraLayout;
    LinearLayout imageLayout;

    /**
     * Optional; each click checks it for null before calling it.
     */
    public OnFileDialogListener listener;
    boolean acceptImage;
    boolean acceptVideo;

    public FileDialog(@NonNull Context context) {
        super(context);
    }

    public void showForMimeTypes(String[] acceptTypes) {
        acceptImage = false;
        acceptVideo = false;
        if (acceptTypes == null || acceptTypes.length == 0 ||
                (acceptTypes.length == 1 && TextUtils.isEmpty(acceptTypes[0]))) {
            acceptImage = true;
            acceptVideo = true;
            show();
            return;
        }

        for (String type: acceptTypes) {
            if ("*/*".equals(type)) {
                acceptImage = true;
                acceptVideo = true;
                break;
            } else if (type.contains("image")) {
                acceptImage = true;
            } else if (type.contains("video")) {
                acceptVideo = true;
            }
        }

        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_file_dialog);

        LinearLayout fileLayout = findViewById(R.id.ll_file);
        imageLayout = findViewById(R.id.ll_image);
        cameraLayout = findViewById(R.id.ll_camera);
        fileText = findViewById(R.id.tv_file);
        imageText = findViewById(R.id.tv_image);
        cancelText = findViewById(R.id.tv_cancel);
        cameraText = findViewById(R.id.tv_camera);
        // Neither an outside tap nor the back key closes the dialog, so it ends only through one
        // of the four buttons.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        fileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFileSelected();
                }
                dismiss();
            }
        });
        imageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMediaSelected(acceptImage, acceptVideo);
                }
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });

        cameraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraSelected();
                }
                dismiss();
            }
        });


        // After setContentView the window is pinned to the bottom and given a transparent
        // background, with width MATCH_PARENT (-1) and height WRAP_CONTENT (-2).
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(-1, -2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a reused dialog reflects the latest flags. The camera row appears
        // only when images are accepted. Video-only mode hides it and switches the label to video
        // wording.
        if (!acceptImage && !acceptVideo) {
            imageLayout.setVisibility(View.GONE);
        } else {
            if (acceptImage) {
                cameraLayout.setVisibility(View.VISIBLE);
                imageText.setText("选择图片");
            } else {
                cameraLayout.setVisibility(View.GONE);
                imageText.setText("选择视频");
            }
            imageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onMediaSelected receives the two flags computed by showForMimeTypes, so the receiver knows
     * which media kinds were accepted.
     */
    public interface OnFileDialogListener {
        void onFileSelected();
        void onMediaSelected(boolean images, boolean videos);
        void onCancel();
        void onCameraSelected();
    }

    public void setListener(OnFileDialogListener listener) {
        this.listener = listener;
    }
}
