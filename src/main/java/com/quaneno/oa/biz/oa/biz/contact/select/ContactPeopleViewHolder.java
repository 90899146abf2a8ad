/*
 * Renders one person row in the contact picker: name, avatar, optional department, checkbox and
 * divider. The avatar uses a gender-based placeholder and a thin border. A click flips the
 * person's isSelected flag in place and posts that person on the "event_contact_select_people" bus
 * channel. The click is refused with a toast when the person has no email and SelectedContacts is
 * not enabled, or when the person is the logged-in user and self-selection is off. Instances come
 * only from create, which inflates the row layout.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.widget.toast.ToastUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;
import com.quaneno.oa.lib.protocol.bus.EventBus;

/**
 * @description 选中人物头像展示
 */
public class ContactPeopleViewHolder extends BaseTypeViewHolder
{

    /**
     * When false, the department line is always hidden; when true, it shows only for a non-empty
     * department.
     */
    private boolean showDepartment;
    /**
     * When false, clicking the logged-in user's own row shows a toast and leaves the selection
     * unchanged.
     */
    private boolean allowSelfSelect = false;

    /**
     * Private, so callers must go through create, which supplies the inflated row view.
     */
    private ContactPeopleViewHolder(@NonNull View itemView, int type, boolean showDepartment,boolean selectSelft)
    {
        super(itemView, type);
        this.showDepartment = showDepartment;
        this.allowSelfSelect = selectSelft;

    }

    /**
     * create viewHolder
     *
     * @param context context
     * @param parent  parent
     * @param type    type
     *
     * @return viewHolder
     */
    public static ContactPeopleViewHolder create(Context context, ViewGroup parent, int type, boolean showDepartment,boolean selectSeft)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_select_people, parent, false);
        return new ContactPeopleViewHolder(view, type, showDepartment,selectSeft);
    }

    /**
     * bind data to viewHolder
     *
     * @param contact data
     * @param isLast
     */
    public void bindContact(final ContactPeople contact, boolean isLast)
    {

        // Holders are reused for other contacts, so each view below is set in both branches;
        // leaving a branch out would show the previous contact's department, checkbox or divider.
        final TextView nameView = (TextView) getView(R.id.tv_name);
        final ImageView checkbox = (ImageView) getView(R.id.iv_checkbox);
        final ImageView avatarView = (ImageView) getView(R.id.iv_avatar);
        final TextView departmentView = (TextView) getView(R.id.tv_department);
        View bottomline = getView(R.id.bottom_line);

        nameView.setText(contact.name);

        ImageLoader request = ImageLoaderFactory.getInstance().newLoader();
        request.setPlaceholderRes(UserDisplayUtil.getAvatarResId(contact.gender));
        request.setModel(contact.headUrl);
        // The border is 1dp converted to pixels for this screen, drawn in the input-line color.
        request.setBorder(DensityUtils.dpToPx(avatarView.getContext(), 1.0F),avatarView.getResources().getColor(R.color.oa_input_line));
        request.display(avatarView.getContext(),avatarView);

        if(!TextUtils.isEmpty(contact.department) && showDepartment){
            departmentView.setVisibility(View.VISIBLE);
            departmentView.setText(contact.department);
        }else {
            departmentView.setVisibility(View.GONE);
        }

        if (contact.isSelected)
        {
            checkbox.setImageResource(R.drawable.oa_checkbox_checked);
        }
        else
        {
            checkbox.setImageResource(R.drawable.oa_checkbox_unchecked);
        }

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The email rule applies only when selecting, not deselecting, so an already
                // selected contact without email can still be cleared.
                if (!contact.isSelected && !SelectedContacts.getInstance().isEnabled() && TextUtils.isEmpty(contact.email))
                {
                    //非邮箱的账户不能选
                    ToastUtils.show(contact.name + checkbox.getResources().getString(R.string.oa_no_email_cant_select));
                    return;
                }

                // The match is textual: the user id string is compared with contact.id passed
                // through String.valueOf. getUserInfo() must be non-null here.
                if(UserCache.getInstance().getUserInfo().id.equals(String.valueOf(contact.id)) && !allowSelfSelect){
                    //不能选自己
                    ToastUtils.show("无法选择自己");
                    return;
                }

                // The shared ContactPeople object itself is changed, so the adapter's list and
                // every bus listener see the new flag. The event fires on both select and
                // deselect.
                contact.isSelected = !contact.isSelected;
                EventBus.get("event_contact_select_people", ContactPeople.class).setValue(contact);

                if (contact.isSelected)
                {
                    checkbox.setImageResource(R.drawable.oa_checkbox_checked);
                }
                else
                {
                    checkbox.setImageResource(R.drawable.oa_checkbox_unchecked);
                }
            }
        });

        // isLast hides the divider under the final row.
        if(isLast){
            bottomline.setVisibility(View.GONE);
        }else {
            bottomline.setVisibility(View.VISIBLE);
        }

    }
}
