/*
 * Displays an email's attachments as list rows, each with a type icon chosen from the file
 * extension, the name, the formatted size and an optional delete button. Tapping a row previews
 * the attachment. Rows with no Id open their local file in PhotoDetailActivity, but only when the
 * file type is previewable. Rows with an Id build an encoded server address, which carries the
 * email id, and request an office view URL from EmailApi. setShowDelete and setEmailId are read
 * when rows are bound or tapped, so they should be set before that happens.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.EmailApi;
import com.quaneno.oa.biz.oa.api.bean.EmailAttachment;
import com.quaneno.oa.biz.oa.api.config.ServerUrls;
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.core.storage.FileUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailAttachmentAdapter extends BaseHeaderAdapter<EmailAttachment> {

    /**
     * Read on every bind, so a change shows only on rows bound afterwards.
     */
    private boolean showDelete = false;
    /**
     * Starts empty and is sent as the emailid query value when a server attachment is previewed.
     */
    private String
      emailId = "";

    public EmailAttachmentAdapter(Context context) {
        super(context);
    }

    /**
     * Maps the extension that FileUtils2 extracts to an icon resource through CommonUtils.
     */
    private int getFileIconRes(String fileName) {
        return CommonUtils.getFileIconRes(FileUtils2.getExtension(fileName));
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_email_attachment, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public int getDataViewType(int position) {
        // All data rows share the single view type 0.
        return 0;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        final EmailAttachment item = getItem(position);
        // A null item leaves the row's views exactly as they were.
        if(item == null) return;

        ImageView fileIcon = (ImageView) holder.getView(R.id.iv_file_type);
        TextView fileName = (TextView) holder.getView(R.id.tv_file_name);
        TextView fileSize = (TextView) holder.getView(R.id.tv_file_size);
        ImageView delete = (ImageView) holder.getView(R.id.iv_delete);
        fileIcon.setImageResource(getFileIconRes(item.Attach_Name));
        fileName.setText(item.Attach_Name);
        fileSize.setText(FileUtils2.formatSize(item.Attach_Size));

        // The listener and visibility are set on every bind because holders are recycled, and the
        // else branch hides the button a previous binding may have shown.
        if(showDelete) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the captured object rather than a position, so earlier removals that
                    // shift positions do not change which row is deleted; notifyDataSetChanged
                    // then rebinds every row.
                    getItems().remove(item);
                    notifyDataSetChanged();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v->{
            try {
                // An empty Id marks an attachment known only through localFile, so the preview
                // opens that file directly.
                if(TextUtils.isEmpty(item.Id)) {
                    if(CommonUtils.isPreviewable(item.Attach_Name)) {
                        // The cast requires the adapter's context to be an Activity.
                        PhotoDetailActivity.PhotoDetailLauncher.startWithUri((Activity) context, item.localFile);
                    } else {
                        ToastUtils.show(R.string.oa_file_preview_unsupport);
                    }
                } else {
                    // the attachment address is URL-encoded three times
                    String path = URLEncoder.encode(ServerUrls.getMailUrl() + item.Attach_ServerPath + "&emailid=" + URLEncoder.encode(emailId, "utf-8"), "utf-8");
                    // emailId was already encoded once before the concatenation, so it ends up
                    // encoded four times; for example "&" becomes "%26", then "%2526", and then
                    // "%252526".
                    path = URLEncoder.encode(path, "utf-8");
                    path = URLEncoder.encode(path, "utf-8");

                    // Inside the lambda, this refers to the adapter, which is handed to
                    // AttachmentPreviewCallback along with the extension and the current user's
                    // empNo.
                    EmailApi.getInstance().getOfficeViewUrl(path, CommonUtils.getFileExtension(item.Attach_Name),
                      UserCache.getInstance().getUserInfo().empNo,
                      new AttachmentPreviewCallback(this));
                }

            } catch (UnsupportedEncodingException e) {
                // Reached only if the utf-8 charset is unavailable to URLEncoder.
                ToastUtils.show("附件预览失败，请稍后再试");
                e.printStackTrace();
            }
        });
    }
}
