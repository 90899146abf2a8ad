/*
 * Lists departments as rows, each showing a Contact's name, a bottom line on every row but the
 * last, and a click that hands that Contact to ContactDepartmentListener. ContactAdapter sets the
 * items and supplies the listener.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder

class ContactDepartmentAdapter(context: Context, val mListener: ContactDepartmentListener)
    : BaseHeaderAdapter<Contact>(context) {

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.oa_item_contact_department,
            parent,
            false
        )
        return BaseTypeViewHolder(view, viewType)
    }

    /**
     * Looks up the item by position and fills the row; a row with no item is left untouched.
     */
    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val contact = getItem(position)
        if (null != contact) {
            val name = holder.itemView.findViewById<TextView>(R.id.tv_department)
            name.text = contact.name
            // The bottom line is shown under every row except the last position counted by
            // getDataCount.
            if (position < getDataCount() - 1) {
                holder.itemView.findViewById<View>(R.id.bottom_line).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.bottom_line).visibility = View.GONE
            }
            // The listener is set on each bind, so a recycled row reports the contact it now
            // shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener.onDepartmentClick(contact)
                }
            })
        }
    }

    /**
     * Every row uses one layout, so the single type 0 is enough.
     */
    override fun getDataViewType(position: Int): Int {
        return 0
    }

    interface ContactDepartmentListener {
        fun onDepartmentClick(contact: Contact?)
    }
}
