/*
 * RecyclerView adapter that lists the current selection, with departments (Contact) first and
 * people after them. With c departments, positions 0 to c-1 are departments and c onward are
 * people. getDataViewType maps a position to type 1 or 2, and onBindDataViewHolder uses that type
 * plus the same offset to pick the item. It also places dividers and bottom lines at section edges
 * and loads avatars. A delete tap clears the item's isSelected flag, posts it on an EventBus
 * channel, redraws, and tells the removal listener. The two lists are stored by reference, so the
 * owner must call notifyDataSetChanged after changing them.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;
import com.quaneno.oa.lib.protocol.bus.EventBus;

import java.util.List;

public class ContactSelectedAdapter extends BaseHeaderAdapter<ContactPeople> {
    /**
     * Either list may be null, and every method below treats null as empty.
     */
    private List<ContactPeople> selectedPeople;
    private List<Contact> selectedContacts;
    private OnSelectionRemovedListener removalListener;

    public ContactSelectedAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataCount() {
        // Sum of both sections, with null lists counted as zero; 2 departments and 3 people give
        // 5.
        int count = 0;
        if (selectedContacts != null) {
            count += selectedContacts.size();
        }

        if (selectedPeople != null) {
            count += selectedPeople.size();
        }

        return count;
    }

    public void setSelectedPeople(List<ContactPeople> selectedPeople) {
        this.selectedPeople = selectedPeople;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_selected_people,
                parent, false);
        return new BaseTypeViewHolder(v, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        ImageView deleteView = (ImageView) holder.getView(R.id.iv_delete);
        ImageView avatarView = (ImageView) holder.getView(R.id.iv_avatar);
        TextView departmentView = (TextView) holder.getView(R.id.tv_department);
        View bottomLine = holder.getView(R.id.bottom_line);
        View divider = holder.getView(R.id.view_divider);

        // A divider shows above the first row and above the first person row. With 2 departments
        // and 3 people, rows 0 and 2 get one and the rest hide it, because views are recycled.
        if (position == 0) {
            divider.setVisibility(View.VISIBLE);
        } else {
            int pos = selectedContacts == null ? 0 : selectedContacts.size();
            if (holder.getViewType() == 2 && position - pos == 0) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }

        if (holder.getViewType() == 1) {

            // Range check, so a position outside the department list leaves the row's texts as
            // last bound.
            if (selectedContacts != null && position < selectedContacts.size()) {
                Contact contact = selectedContacts.get(position);
                // Department rows have no avatar. It is hidden explicitly because a recycled
                // holder may have last shown a person.
                avatarView.setVisibility(View.GONE);
                nameView.setText(contact.name);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before posting so any subscriber to the organization
                        // event sees the contact as deselected. The redraw and then the listener
                        // follow.
                        contact.isSelected = false;
                        EventBus.with("event_contact_select_organization", Contact.class).setValue(contact);
                        notifyDataSetChanged();
                        if (removalListener != null) {
                            removalListener.onContactRemoved(contact);
                        }
                    }
                });
            }
        }

        if (holder.getViewType() == 2) {
            int pos = selectedContacts == null ? 0 : selectedContacts.size();

            // People are indexed after the departments; with 2 departments, position 3 maps to
            // people index 1.
            if (selectedPeople != null && position - pos < selectedPeople.size()) {
                final ContactPeople people = selectedPeople.get(position - pos);

                if (people == null) {
                    // Returning here also skips the bottom-line step at the end of the method.
                    return;
                }

                nameView.setText(people.name);
                avatarView.setVisibility(View.VISIBLE);

                // Placeholder by gender while the URL loads, drawn with a 1 dp border in the
                // input-line colour.
                ImageLoader imageLoader = ImageLoaderFactory.getInstance().newRequest();
                imageLoader.placeholder(UserDisplayUtil.getAvatarResId(people.gender));
                imageLoader.url(people.headUrl);
                imageLoader.border(
                        DensityUtils.dp2px(avatarView.getContext(), 1.0F), avatarView.getResources().getColor(R.color.oa_input_line));
                imageLoader.into(avatarView.getContext(), avatarView);

                if (!TextUtils.isEmpty(people.department)) {
                    departmentView.setVisibility(View.VISIBLE);
                    departmentView.setText(people.department);
                } else {
                    departmentView.setVisibility(View.GONE);
                }

                // The signed-in user's own row gets no delete button. people.id is turned into a
                // String to compare with the cached user id.
                if (UserCache.getInstance().getUserInfo().id.equals(String.valueOf(people.id))) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }

                // Same order as for departments: clear the flag, post on the people channel,
                // redraw, then notify the listener.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        people.isSelected = false;
                        EventBus.with("event_contact_select_people", ContactPeople.class).setValue(people);
                        notifyDataSetChanged();
                        if (removalListener != null) {
                            removalListener.onPeopleRemoved(people);
                        }
                    }
                });

            }
        }

        // The bottom line is hidden on the very last row and on the last department row, so each
        // section ends without one. With 2 departments and 3 people, rows 1 and 4 hide it.
        if (position == getDataCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        } else {
            int pos = selectedContacts == null ? 0 : selectedContacts.size();
            if (holder.getViewType() == 1 && position == pos - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setSelectedContacts(List<Contact> selectedContacts) {
        this.selectedContacts = selectedContacts;
    }

    public void setRemovalListener(OnSelectionRemovedListener l) {
        this.removalListener = l;
    }

    /**
     * 根据position返回Item类型，
     * 类型有：
     * 1.组织
     * 2.人员
     * 其它为0
     */
    @Override
    public int getDataViewType(int position) {

        // pos collects the department count so the people range starts right after it. With 2
        // departments and 3 people, positions 0–1 give 1, 2–4 give 2, and 5 or more give 0.
        int pos = 0;

        if (selectedContacts != null) {
            pos += selectedContacts.size();

            if (position < selectedContacts.size()) {
                return 1;
            }
        }

        if (selectedPeople != null && (position < pos + selectedPeople.size())) {
            return 2;
        }

        return 0;
    }

    /**
     * Called after a delete tap has already cleared the flag, posted the event and asked for a
     * redraw.
     */
    interface OnSelectionRemovedListener {
        void onPeopleRemoved(ContactPeople people);
        void onContactRemoved(Contact contact);
    }

}
