/*
 * Shows a list of images in zoomable photo views, one image per item. Each item is handed as-is to
 * the image loader as its model, and a fixed error drawable is shown if loading fails. Every row
 * uses view type 0, so one layout serves them all. A tap on any photo finishes the hosting
 * activity.
 */
package com.quaneno.oa.biz.oa.biz.contact.image;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageAdapter<T> extends BaseHeaderAdapter<T> {


    public ImageAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_image, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {

        PhotoView photoView = (PhotoView)holder.getView(R.id.photo_view);
        // The context is cast to Activity here, so the adapter must be built with an Activity
        // context or the first tap throws ClassCastException.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener(){
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                //退出当前Activity
                ((Activity)context).finish();
            }
        });

        ImageLoader request = ImageLoaderFactory.getInstance().newLoader();
        // getItem(position) is passed unchanged, so T must be a type the image loader accepts as a
        // model.
        request.setModel(getItem(position));
        request.setErrorRes(R.drawable.oa_photo_errorholder);
        request.display(context,photoView);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
