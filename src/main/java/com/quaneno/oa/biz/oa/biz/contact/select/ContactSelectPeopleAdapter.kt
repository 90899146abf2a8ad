/*
 * Shows a flat list of people rows for the contact picker. Each ContactPeople is read from the
 * base adapter's items and bound through ContactPeopleViewHolder.
 */
package com.quaneno.oa.biz.oa.biz.contact.select

import android.content.Context
import android.view.ViewGroup
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder

class ContactSelectPeopleAdapter(private val mContext: Context) :
    BaseHeaderAdapter<ContactPeople?>(mContext) {
    var selectSelf = false
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        // Passes true as the fourth argument, where ContactSelectAdapter passes false. selectSelf
        // is forwarded as it stands when the holder is created.
        val contactPeopleViewHolder =
            ContactPeopleViewHolder.create(mContext, parent, viewType, true, selectSelf)
        return contactPeopleViewHolder
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val people = getItem(position)
        // Null items and holders of other types are skipped. The last-row flag compares against
        // itemCount, so with 5 rows only position 4 gets true.
        if (people != null && holder is ContactPeopleViewHolder) {
            (holder as ContactPeopleViewHolder?)!!.bindContact(
                people,
                position == itemCount - 1
            )
        }
    }

    /**
     * All rows share one view type, so onCreateDataViewHolder always builds a people holder.
     */
    override fun getDataViewType(position: Int): Int {
        return 0
    }
}
