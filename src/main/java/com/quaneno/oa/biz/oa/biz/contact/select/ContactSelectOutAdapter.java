/*
 * Lists external contacts followed by one trailing "add" row. Contact rows are type 2 and use
 * ContactPeopleViewHolder without a department line. The row at position getDataCount() is type 1
 * and reports clicks to OuterListener. getItemCount counts one extra row for it.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class ContactSelectOutAdapter extends BaseHeaderAdapter<ContactPeople>
{

    private OuterListener listener;

    /**
     * Read only when a person holder is created; existing holders keep the flag they were built
     * with.
     */
    private boolean selectSelf = false;

    public ContactSelectOutAdapter(Context context)
    {
        super(context);
    }

    public void setSelectSelf(boolean selectSelf){
        this.selectSelf = selectSelf;
    }

    /**
     * Example: with three contacts and no other rows, positions 0–2 are people and position 3 is
     * the add row.
     */
    @Override
    public int getItemCount()
    {
        return super.getItemCount() + 1;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int type)
    {
        View view;

        if (type == 1)
        {
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_select_outer_add, parent, false);
            return new BaseTypeViewHolder(view, type);
        }


        return ContactPeopleViewHolder.create(context, parent, type, false,selectSelf);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position)
    {
        if (holder.getViewType() == 1)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onOuterAddClick();
                    }
                }
            });

        }
        else
        {
            // isLast is always false, so the divider stays visible above the add row.
            ContactPeople contact = getItem(position);
            ((ContactPeopleViewHolder) holder).bindContact(contact,false);

        }

    }

    /**
     * Any position other than the one just past the data is treated as a contact row.
     */
    @Override
    public int getDataViewType(int position)
    {
        // 数据之后的一项是"添加"入口
        if (position == getDataCount())
        {
            return 1;
        }

        return 2;
    }

    /**
     * set listener
     *
     * @param listener listener
     */
    public void setListener(OuterListener listener)
    {
        this.listener = listener;
    }

    interface OuterListener
    {
        void onOuterAddClick();
    }
}
