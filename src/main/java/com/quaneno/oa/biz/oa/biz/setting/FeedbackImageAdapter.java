/*
 * Shows the chosen feedback image Uris plus a trailing add tile, and passes add and delete taps to
 * an ImageActionListener. getDataViewType marks the slot after the last image as type 1 (add)
 * while fewer than three images are chosen, and every other slot as type 2 (image). The bind
 * method then either wires the add click, or loads the Uri and wires deletion. Deletion removes
 * the item from the adapter's own list before telling the listener.
 */
package com.quaneno.oa.biz.oa.biz.setting;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class FeedbackImageAdapter extends BaseHeaderAdapter<Uri> {

    private ImageActionListener listener;

    public FeedbackImageAdapter(Context context, ImageActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // one extra slot for the "add" button while fewer than 3 images are chosen
        if (getDataCount() < 3) {
            return super.getItemCount() + 1;
        }
        return super.getItemCount();
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_feedback_image, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        final ImageView ivDelete = (ImageView) holder.getView(R.id.iv_delete);

        // Type 1 is the add tile: a fixed drawable, a hidden delete badge, and a click passed to
        // onAddClick only when a listener was given.
        if (holder.getViewType() == 1) {
            imageView.setImageResource(R.drawable.oa_feedback_image_add);
            ivDelete.setVisibility(View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) return;

                    listener.onAddClick();
                }
            });
        } else if (holder.getViewType() == 2){
            ivDelete.setVisibility(View.VISIBLE);

            // The position indexes the item list directly, with no offset applied.
            final Uri uri = getItems().get(position);
            ImageLoader imageLoader = ImageLoaderFactory.getInstance().newLoader();
            imageLoader.load(uri);
            imageLoader.into(context, imageView);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is removed, and the listener gets that same index. A
                    // full refresh then rebinds every row, so each delete handler captures a
                    // position that matches the shortened list.
                    getItems().remove(position);
                    if (listener != null) {
                        listener.onDeleteClick(position);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getDataViewType(int position) {
        // An empty list has only the add slot.
        if (getDataCount() == 0) {
            return 1;
        }

        // With two images, positions 0 and 1 are images and position 2 is the add tile. With three
        // or more, every position is an image.
        if (getDataCount() < 3 && position == getDataCount()) {
            return 1;
        }

        return 2;
    }

    public interface ImageActionListener {
        void onAddClick();
        void onDeleteClick(int position);
    }
}
