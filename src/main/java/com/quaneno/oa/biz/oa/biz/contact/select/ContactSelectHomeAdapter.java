/*
 * Builds the contact picker home list: fixed rows first, then recent people. The fixed rows are an
 * address-book entry at position 0, an external-contacts entry at 1 and a recent-people header at
 * 2; people follow from position 3. getDataViewType maps a position to types 1–4, and
 * onCreateDataViewHolder picks a layout per type. onBindDataViewHolder sends entry-row clicks to
 * HomeListener and binds people through ContactPeopleViewHolder with the index shifted by three.
 * getDataCount adds the fixed rows and leaves out the header when there are no recent people.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class ContactSelectHomeAdapter extends BaseHeaderAdapter<ContactPeople>
{
    /**
     * May be null; both click handlers check it before calling.
     */
    private HomeListener listener;

    /**
     * Handed to each person holder when it is created, so it fixes that holder's self-selection
     * rule.
     */
    private boolean selectSelf = false;

    public ContactSelectHomeAdapter(Context context)
    {
        super(context);
    }

    /**
     * Example: with no recent people the count is 2 (both entries, no header); with 5 people it is
     * 8, so positions 3–7 map to items 0–4.
     */
    @Override
    public int getDataCount()
    {
        // 判断是否有联系人，如果没有不需要显示最近访问的联系人
        if(super.getDataCount() == 0){
            return super.getDataCount() + 2;
        }else{
            return super.getDataCount() + 3;
        }
    }

    /**
     * set home listener
     *
     * @param listener listener
     */
    public void setListener(HomeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int type)
    {
        View view;

        // Types 1 and 2 share the department-row layout and type 3 is the header; any other type
        // becomes a person holder with the department shown.
        if (type == 1 || type == 2)
        {
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_select_department, parent, false);
        }
        else if (type == 3)
        {
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_select_recent_header, parent, false);
        }
        else
        {
            return ContactPeopleViewHolder.create(context, parent, type, true,selectSelf);
        }

        return new BaseTypeViewHolder(view, type);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position)
    {
        if (holder.getViewType() == 1)
        {
            //通讯录
            final TextView departmentView = holder.getView(R.id.tv_department);
            final ImageView checkbox = holder.getView(R.id.iv_checkbox);
            final ImageView arrow = holder.getView(R.id.iv_next);
            checkbox.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.oa_right_arrow);

            // The entry's label comes from the default contact, and that same Contact object is
            // passed to onDepartmentClick.
            final Contact contact = ContactHelper.getDefaultContact();
            departmentView.setText(contact.name);

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onDepartmentClick(contact);
                    }
                }
            });

            return;

        }


        if (holder.getViewType() == 2)
        {
            //外部联系人
            final TextView departmentView = holder.getView(R.id.tv_department);
            final ImageView checkbox = holder.getView(R.id.iv_checkbox);
            final ImageView arrow = holder.getView(R.id.iv_next);
            checkbox.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.oa_right_arrow);

            departmentView.setText("外部联系人");

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onOuterClick();
                    }
                }
            });

            return;

        }

        // Type 4 rows hold recent people; the guards below leave a row unbound if the shifted
        // index is negative or its item is null.
        if (holder.getViewType() == 4)
        {
            // Skips the three fixed rows; position 3 becomes item 0.
            int realPosition = position - 3;

            if (realPosition < 0)
            {
                return;
            }

            ContactPeople contact = getItem(realPosition);
            if (contact == null)
            {
                return;
            }

            // The divider is hidden only when this row is the last one counted by getItemCount().
            if (holder instanceof ContactPeopleViewHolder)
            {
                ((ContactPeopleViewHolder) holder).bindContact(contact,position == getItemCount() - 1);
            }

        }

    }

    /**
     * Purely position-based; position 2 is only requested when people exist, because getDataCount
     * drops it otherwise.
     */
    @Override
    public int getDataViewType(int position)
    {
        if (position == 0){
            return 1;
        }else if (position == 1){
            return 2;
        }else if (position == 2){
            return 3;
        }else{
            return 4;
        }
    }

    /**
     * Callbacks for the two entry rows; the external-contacts entry passes no data.
     */
    interface HomeListener
    {
        void onDepartmentClick(Contact contact);

        void onOuterClick();
    }
}
