/*
 * Binds a list of contacts to rows that show name, email and department. It builds on a
 * header-aware base adapter that owns the item list and supplies getItem, and every data row uses
 * the same view type and layout.
 */
package com.quaneno.oa.biz.oa.biz.email.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class EmailContactAdapter extends BaseHeaderAdapter<ContactPeople> {
    public EmailContactAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_email_contact, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    /**
     * A null item leaves the row unbound. Otherwise all three text views are written on every
     * bind.
     */
    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, final int pos) {
        final ContactPeople contact = getItem(pos);
        if (contact == null) {
            return;
        }
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvEmail = (TextView) holder.getView(R.id.tv_email);
        TextView tvDepartment = (TextView) holder.getView(R.id.tv_department);
        tvName.setText(contact.name);
        tvEmail.setText(contact.email);
        // The department is shown only when the contact has a main position.
        if (contact.mainPosition != null) {
            tvDepartment.setText(contact.mainPosition.depName);
        } else {
            // The department is cleared here because holders are reused, and a reused row would
            // otherwise keep the previous contact's department.
            tvDepartment.setText("");
        }
    }

    @Override
    public int getDataViewType(int position) {
        // The result is always 0, so onCreateDataViewHolder inflates the same contact row layout
        // for every data position.
        return 0;
    }
}
