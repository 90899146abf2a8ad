/*
 * Shows a list of attachments, each row with a type icon and the file name, and opens the
 * attachment when a row is tapped. The data path goes through the BaseHeaderAdapter hooks.
 * onCreateDataViewHolder inflates one row layout, and onBindDataViewHolder fills the row from the
 * Attachment at that position and wires the tap. A tap sends ZIP attachments to ZIPActivity and
 * every other attachment to AttachmentActivity.
 */
package com.quaneno.oa.biz.oa.biz.news.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Attachment;
import com.quaneno.oa.biz.oa.biz.news.zip.ZIPActivity;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

/**
 * 附件列表
 *
 */
public class AttachmentListAdapter extends BaseHeaderAdapter<Attachment> {

    public AttachmentListAdapter(Context context) {
        super(context);
        // The shared empty layout is set in the constructor, so an empty attachment list shows a
        // placeholder view instead of blank space.
        setEmptyLayout(R.layout.common_view_empty);
    }

    @Override
    public int getDataViewType(int position) {
        // Every data row uses the same layout, so the single view type 0 is enough.
        return 0;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_attachment, parent, false);
        BaseTypeViewHolder holder = new BaseTypeViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
        final Attachment item = getItem(position);
        if (item == null) {
            return;
        }
        ImageView iconView = (ImageView) holder.getView(R.id.iv_type);
        TextView nameTextView = (TextView) holder.getView(R.id.tv_name);

        ImageLoader loader = ImageLoaderFactory.getInstance().newLoader();
        // The icon is a local drawable resource chosen from the attachment type, not a remote
        // image, and the unknown-file drawable is set as the placeholder.
        loader.setModel(CommonUtils.getFileIconRes(item.type));
        loader.setPlaceholderRes(R.drawable.common_file_unknown);
        loader.display(context, iconView);

        nameTextView.setText(item.fileName);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is final and captured at each bind, so a recycled row always opens the
                // attachment it was last bound to.
                if (item.isZip()) {
                    ZIPActivity.Companion.start(context, item.url, item.fileName);
                } else {
                    // The screen title comes from the file-preview string resource, and an empty
                    // string is passed as the fourth argument.
                    AttachmentActivity.AttachmentLauncher.start(context, item.url, context.getResources().getString(R.string.oa_file_preview), "", item.type);
                }
            }
        });
    }
}
