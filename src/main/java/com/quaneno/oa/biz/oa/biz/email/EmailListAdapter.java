package com.quaneno.oa.biz.oa.biz.email;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Email;
import com.quaneno.oa.biz.oa.api.bean.EmailAddress;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * Email list with three modes. editMode 0 is plain browsing, 1 is multi-select with checkboxes,
 * and 2 is batch, where a tap is passed on as an action.
 */
public class EmailListAdapter extends BaseHeaderAdapter<Email> {

    private EmailItemListener listener;
    private int editMode = 0;
    /**
     * These three lists move together: an email, its Id, and, when unread, its Id in
     * unreadSelectedIds. Every change to the selection must update all three.
     */
    private ArrayList<Email> selectedEmails = new ArrayList<>();
    private ArrayList<String> selectedEmailIds = new ArrayList<>();
    private ArrayList<String> unreadSelectedIds = new ArrayList<>();
    private ArrayList<String> preselectedIds;
    boolean useDisplayTo = false;

    public EmailListAdapter(Context context, EmailItemListener listener) {
        super(context);
        this.listener = listener;
    }

    public ArrayList<String> getPreselectedIds() {
        return preselectedIds;
    }

    public ArrayList<Email> getSelectedEmails() {
        return selectedEmails;
    }

    public ArrayList<String> getSelectedEmailIds() {
        return selectedEmailIds;
    }

    public ArrayList<String> getUnreadSelectedIds() {
        return unreadSelectedIds;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Rebuilds the selection from scratch over every loaded item, so nothing is listed twice.
     * Items not loaded yet are not included.
     */
    public void selectAll() {
        selectedEmailIds.clear();
        selectedEmails.clear();
        unreadSelectedIds.clear();
        for(int i = 0; i < getDataCount(); i++) {
            Email email = getItem(i);
            // The isSelected flag on each Email drives the checkbox in select mode.
            email.isSelected = true;
            selectedEmailIds.add(email.Id);
            selectedEmails.add(email);

            if(!email.IsRead) unreadSelectedIds.add(email.Id);
        }
        notifyDataSetChanged();
    }

    /**
     * Batch mode shows no checkboxes. Taps are only sent to onActionClick.
     */
    public void enterBatchMode() {
        editMode = 2;
        notifyDataSetChanged();
    }

    public void enterSelectMode() {
        editMode = 1;
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        editMode = 0;
        notifyDataSetChanged();
    }

    /**
     * Clears the selection lists but leaves editMode as it is.
     */
    public void deselectAll() {
        selectedEmailIds.clear();
        selectedEmails.clear();
        unreadSelectedIds.clear();
        for(int i = 0; i < getDataCount(); i++) {
            Email email = getItem(i);
            email.isSelected = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_email_list, parent, false);
        return new BaseTypeViewHolder(itemView, viewType);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    public void setPreselectedIds(ArrayList<String> preselectedIds) {
        this.preselectedIds = preselectedIds;
    }

    public void setUseDisplayTo(boolean useDisplayTo) {
        this.useDisplayTo = useDisplayTo;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        final Email item = getItem(position);

        if(item == null) return;

        ImageView iv_avatar = (ImageView) holder.getView(R.id.iv_avatar);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        TextView tv_desc = (TextView) holder.getView(R.id.tv_desc);
        View dot_unread = holder.getView(R.id.dot_unread);
        View view_attachment = holder.getView(R.id.view_attachment);
        View view_important = holder.getView(R.id.view_important);
        View view_outside = holder.getView(R.id.view_outside);
        View view_star = holder.getView(R.id.view_star);
        RelativeLayout rl_chunk = (RelativeLayout) holder.getView(R.id.rl_chunk);
        CheckBox checkbox = (CheckBox) holder.getView(R.id.checkbox);
        View bottom_line = holder.getView(R.id.bottom_line);

        if(editMode == 1) {
            rl_chunk.setVisibility(View.VISIBLE);
            checkbox.setChecked(item.isSelected);
        } else {
            rl_chunk.setVisibility(View.GONE);
        }

        // Hides the divider under the last data row.
        if(position < getDataCount() - 1) {
            bottom_line.setVisibility(View.VISIBLE);
        } else {
            bottom_line.setVisibility(View.GONE);
        }

        EmailAddress address = null;
        // With useDisplayTo on, the name shown is the last ';'-separated entry of DisplayTo, as a
        // name only with no avatar. "a;b;c" shows "c". When DisplayTo is null, the row shows the
        // empty-contact text.
        if(useDisplayTo) {
            String sendTo = item.DisplayTo;

            if(sendTo != null) {
                String[] sends = sendTo.split(";");
                if(sends.length > 0) {
                    address = new EmailAddress();
                    address.Name = sends[sends.length - 1];
                }
            }
        } else {
            address = item.Sender;
        }

        bindSender(address, iv_avatar, tv_name, view_outside);

        long date = DateUtils.parseDate(item.DateTimeSent, "yyyy-MM-dd HH:mm:ss");
        tv_time.setText(DateUtils.formatDate(date, "yyyy/MM/dd HH:mm"));
        boolean hasAttachment = item.HasAttachments;
        view_attachment.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
        // Only an Importance of exactly "2" shows the important marker.
        boolean important = "2".equals(item.Importance);
        view_important.setVisibility(important ? View.VISIBLE : View.GONE);
        // A star shows only when Flag is present and FlagStatus is 1.
        boolean star = (item.Flag != null && item.Flag.FlagStatus == 1);
        view_star.setVisibility(star ? View.VISIBLE : View.GONE);

        //处理邮件主题

        tv_title.setText(TextUtils.isEmpty(item.Subject) ? "（" + context.getResources().getString(R.string.oa_theme_empty) + "）" : item.Subject.trim());

        //处理邮件内容
        tv_desc.setText(TextUtils.isEmpty(item.Preview) ? "（" + context.getResources().getString(R.string.oa_content_empty) + "）" : item.Preview.trim());

        if (item.IsRead) {
            dot_unread.setVisibility(View.GONE);
            tv_name.getPaint().setFakeBoldText(false);
            tv_name.setTextColor(context.getResources().getColor(R.color.oa_email_read));
            tv_title.setTextColor(context.getResources().getColor(R.color.oa_email_read));
            tv_desc.setTextColor(context.getResources().getColor(R.color.oa_text_gray));
        } else {
            dot_unread.setVisibility(View.VISIBLE);
            tv_name.setTextColor(context.getResources().getColor(R.color.oa_text_title));
            tv_title.setTextColor(context.getResources().getColor(R.color.oa_text_title));
            tv_desc.setTextColor(context.getResources().getColor(R.color.oa_text_gray));
            tv_name.getPaint().setFakeBoldText(true);
        }

        // The fake-bold flag is set on the Paint, not through a TextView setter, so the view needs
        // an explicit redraw.
        tv_name.postInvalidate(); // 设置完字体粗细后刷新TextView

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is toggled here, before the listener is told, so onCheckChanged
                // already sees the new state. The contains checks keep an email from being added
                // twice.
                if(editMode == 1) {
                     if(item.isSelected) {
                        item.isSelected = false;
                        if(selectedEmails.contains(item)) {
                            selectedEmails.remove(item);
                            selectedEmailIds.remove(item.Id);
                            // Unread is read at tap time. If IsRead changed after selection, the
                            // unread list can keep a stale Id.
                            if(!item.IsRead) unreadSelectedIds.remove(item.Id);
                        }
                    } else {
                        item.isSelected = true;
                        if(!selectedEmails.contains(item)) {
                            selectedEmails.add(item);
                            selectedEmailIds.add(item.Id);
                            if(!item.IsRead) unreadSelectedIds.add(item.Id);
                        }
                    }

                    // The position is the one captured at bind time.
                    notifyItemChangedAt(position);
                }

                if(listener != null) {
                    if(editMode == 0) {
                        listener.onItemClick(v, position);
                    } else if(editMode == 2) {
                        listener.onActionClick(v, position);
                    } else if(editMode == 1) {
                        listener.onCheckChanged(v, position);
                    }
                }
            }
        });
    }

    /**
     * A null sender shows the empty-contact text, hides the outside marker and leaves the avatar
     * unchanged.
     */
    private void bindSender(EmailAddress sender, ImageView iv_avatar, TextView tv_name, View view_outside) {
        if (sender != null) {

            ImageLoader loader = ImageLoaderFactory.getInstance().createRequest();
            loader.setModel(sender.avatar);
            loader.setPlaceholderRes(R.drawable.oa_header_placeholder);
            loader.setBorder(DensityUtils.dpToPx(context, 1.0F), context.getResources().getColor(R.color.oa_input_line));
            loader.display(context, iv_avatar);
            tv_name.setText(TextUtils.isEmpty(sender.Name) ? "（" + context.getResources().getString(R.string.oa_contact_people_empty) + "）" : sender.Name.trim());

            // The outside marker shows for any sender not from the internal mail system.
            view_outside.setVisibility(sender.IsFromInteralEmail ? View.GONE : View.VISIBLE);
        } else {
            tv_name.setText("（" + context.getResources().getString(R.string.oa_contact_people_empty) + "）");
            view_outside.setVisibility(View.GONE);
        }
    }

    /**
     * Empties the preselected ids and the selected emails and Ids. unreadSelectedIds is not
     * cleared here.
     */
    @Override
    public void clear() {
        if(preselectedIds != null) {
            preselectedIds.clear();
        }

        if(selectedEmails != null) {
            selectedEmails.clear();
        }

        if(selectedEmailIds != null) {
            selectedEmailIds.clear();
        }

        super.clear();
    }

    /**
     * Creates the list on first use. Duplicate ids are kept, and a null argument throws.
     */
    public void addPreselectedIds(ArrayList<String> ids) {
        if(preselectedIds == null) {
            preselectedIds = new ArrayList<>();
        }

        preselectedIds.addAll(ids);
    }

    /**
     * Removes only the first occurrence of id.
     */
    public void removePreselectedId(String id) {
        if(preselectedIds != null) {
            if(preselectedIds.contains(id)) {
                preselectedIds.remove(id);
            }
        }
    }

    public interface EmailItemListener {
        void onCheckChanged(View view, int position);
        void onActionClick(View view, int position);
        void onItemClick(View view, int position);
    }
}
