/*
 * Shows a schedule's uploaded attachments as rows with the file name and a type icon chosen from
 * the file extension, below any header handled by BaseHeaderAdapter. Tapping a row opens the
 * attachment viewer for previewable types or shows an unsupported-preview toast. After
 * setEditable(true), each row also gets a delete button that removes that item from the list and
 * refreshes the whole adapter.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult;
import com.quaneno.oa.biz.oa.biz.news.attachment.AttachmentActivity;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.core.storage.FileUtils2;

public  class ScheduleFileAttachmentAdapter extends BaseHeaderAdapter<ImageUploadResult> {



    private boolean editable=false;
    public ScheduleFileAttachmentAdapter(Context context) {
        super(context);


    }

    /**
     * Takes effect on the next bind; rows already shown keep their delete button state until they
     * are rebound.
     */
    public void setEditable(boolean editable){
        this.editable=editable;
    }


    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.oa_item_schedule_file_attachment,
                parent,false);
        return new BaseTypeViewHolder(view,viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        ImageUploadResult result=getItem(position);
        // A null item leaves the row unbound.
        if(result==null){
            return;
        }

        ImageView iv_file_type=(ImageView) holder.getView(R.id.iv_file_type);
        TextView tv_file_name=(TextView) holder.getView(R.id.tv_file_name);
        TextView tv_file_size=(TextView) holder.getView(R.id.tv_file_size);
        ImageView iv_delete=(ImageView) holder.getView(R.id.iv_delete);

        iv_file_type.setImageResource(getFileIcon(result.fileName));
        tv_file_name.setText(result.fileName);
        // Size is always hidden; only the icon and name are shown.
        tv_file_size.setVisibility(View.GONE);
        if(editable){

            iv_delete.setVisibility(View.VISIBLE);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the bound object rather than a stored position, so it still hits the
                    // right entry after earlier rows were deleted; the full refresh then rebinds
                    // every row.
                    getItems().remove(result);
                    notifyDataSetChanged();
                }
            });
        }else {
            iv_delete.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(CommonUtils.isPreviewable(result.fileName)){
                    AttachmentActivity.AttachmentLauncher.start(context,result.url,"附件详情");
                }else {
                    ToastUtils.show(R.string.oa_file_preview_unsupport);
                }

            }
        });


    }

    private int getFileIcon(String name) {
        // The extension from FileUtils2 picks the icon resource through CommonUtils.
        String fileType= FileUtils2.getExtension(name);
        return CommonUtils.getFileIconRes(fileType);


    }

    /**
     * All data rows share view type 0.
     */
    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
