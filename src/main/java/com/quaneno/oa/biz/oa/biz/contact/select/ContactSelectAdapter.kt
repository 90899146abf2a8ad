/*
 * Lists one Contact node's children for the contact picker. Its contacts come first as people rows
 * and its organizations follow as department rows; department positions are mapped by subtracting
 * the people count. In select mode, a department's checkbox or name toggles its isSelected flag
 * and posts it on event_contact_select_organization, while its arrow hands it to
 * OnContactSelectListener. Outside select mode the whole row does that instead. setContact must
 * run before the list is measured, because the count getters dereference contact with !!.
 */
package com.quaneno.oa.biz.oa.biz.contact.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.protocol.bus.EventBus

class ContactSelectAdapter(private val mContext: Context) :
    BaseHeaderAdapter<Int?>(mContext) {
    private var contact: Contact? = null
    private var listener: OnContactSelectListener? = null
    /**
     * View type 0 is the fallback for positions beyond both lists, including the single row
     * reported when the node is empty.
     */
    private val peopleViewType = 1
    private val departmentViewType = 2
    /**
     * Read on each department bind, so changing it affects only rows bound afterwards.
     */
    var selectMode = false
    /**
     * Handed to each people holder at creation time.
     */
    var selectSelf = false
    fun setContact(contacts: Contact) {
        this.contact = contacts
        notifyDataSetChanged()
    }

    fun setListener(listener: OnContactSelectListener) {
        this.listener = listener
    }

    /**
     * Never reports fewer than one row. An empty node still yields one row of type 0, which
     * becomes a bare View that onBindDataViewHolder leaves untouched.
     */
    override fun getItemCount(): Int {
        var totalCount = getDataCount()
        if (totalCount == 0) {
            totalCount = 1
        }
        return totalCount
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        var itemView: View = View(mContext)
        // Type 0 and any other type not handled below fall through to a plain empty View.
        if (viewType == peopleViewType) {
            val holder = ContactPeopleViewHolder.create(mContext, parent, viewType, false, selectSelf)
            return holder
        } else if (viewType == departmentViewType) {
            itemView = LayoutInflater.from(
                mContext
            ).inflate(R.layout.oa_item_contact_select_department, parent, false)
        }
        return BaseTypeViewHolder(itemView, viewType)
    }

    override fun getDataCount(): Int {
        return peopleCount + departmentCount
    }

    /**
     * A null or empty contacts list counts as 0. Calling this before setContact throws.
     */
    private val peopleCount: Int
        private get() {
            var count = 0
            if (contact!!.contacts != null && contact!!.contacts
                    .size > 0
            ) {
                count += contact!!.contacts.size
            }
            return count
        }

    private fun getDepartment(position: Int): Contact? {
        val pos = position - peopleCount
        // Checks organizations for null before indexing it; the department count only reaches
        // this when organizations is non-null.
        if (contact != null && contact!!.organizations != null && contact!!.organizations
                .size > pos
        ) {
            return contact!!.organizations[pos]
        }
        return null
    }

    /**
     * Uses the position directly as the contacts index, because people rows start at position 0.
     */
    private fun getPeople(position: Int): ContactPeople? {
        if (contact != null && contact!!.contacts != null && contact!!.contacts
                .size > position
        ) {
            return contact!!.contacts[position]
        }
        return null
    }

    private val departmentCount: Int
        private get() {
            var count = 0
            if (contact!!.organizations != null && contact!!.organizations
                    .size > 0
            ) {
                count += contact!!.organizations.size
            }
            return count
        }

    /**
     * Example: 3 contacts and 2 organizations make positions 0-2 people and 3-4 departments (pos 3
     * becomes 0, which is < 2). Anything later gets type 0. Unlike the count getters, this
     * tolerates a null contact and returns 0.
     */
    override fun getDataViewType(position: Int): Int {
        var pos = position
        if (contact != null) {
            if (contact!!.contacts != null && contact!!.contacts
                    .size > 0
            ) {
                val peopleCount = contact!!.contacts.size
                if (pos < peopleCount) {
                    return peopleViewType
                } else {
                    pos -= peopleCount
                }
            }
            if (contact!!.organizations != null && contact!!.organizations
                    .size > 0
            ) {
                val departmentCount = contact!!.organizations.size
                return if (pos < departmentCount) {
                    departmentViewType
                } else 0
            }
        }
        return 0
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val viewType = holder.getViewType()
        if (viewType == peopleViewType) { //people
            bindPeople(holder, position)
        } else if (viewType == departmentViewType) { //department
            bindDepartment(holder, position)
        }
    }

    private fun bindPeople(holder: BaseTypeViewHolder?, position: Int) {
        val people = getPeople(position)
        if (people != null) {
            val peopleViewHolder =
                holder as ContactPeopleViewHolder
            // Flags the last people row. With 3 contacts, only position 2 passes true.
            peopleViewHolder.bindContact(people, contact!!.contacts.size - 1 == position)
        }
    }

    private fun bindDepartment(holder: BaseTypeViewHolder, position: Int) {
        val department = getDepartment(position)
        if (department != null) {
            val tvDepartment =
                holder.getView(R.id.tv_department) as TextView
            val checkBox = holder.getView(R.id.iv_checkbox) as ImageView
            val next = holder.getView(R.id.iv_next) as ImageView
            val bottomLine = holder.getView<View>(R.id.bottom_line)
            tvDepartment.text = department.name
            if (selectMode) { //select mode
                checkBox.visibility = View.VISIBLE
                checkBox.setOnClickListener { // 切换选择状态后发送事件
                    // Flips the flag on the shared Contact object before posting it, so receivers
                    // of the event see the new state.
                    department.isSelected = !department.isSelected
                    EventBus.on(
                        "event_contact_select_organization",
                        Contact::class.java
                    ).setValue(department)
                }
                tvDepartment.setOnClickListener { // 切换选择状态后发送事件
                    department.isSelected = !department.isSelected
                    EventBus.on(
                        "event_contact_select_organization",
                        Contact::class.java
                    ).setValue(department)
                }
                next.setOnClickListener { // 点击下一级按钮
                    if (listener != null) {
                        listener!!.onContactSelected(department)
                    }
                }
                // each tree load makes new objects: the tick follows the picked ones (by id)
                department.isSelected = SelectedContacts.getInstance().findContact(department) != null
                if (department.isSelected) {
                    checkBox.setImageResource(R.drawable.oa_checkbox_checked)
                } else {
                    checkBox.setImageResource(R.drawable.oa_checkbox_unchecked)
                }
                // Holders are recycled, so the row click set in non-select mode is cleared here.
                // In select mode only the checkbox, name and arrow react.
                holder.itemView.setOnClickListener(null)
            } else { //non select mode
                holder.itemView.setOnClickListener { // 点击部门item
                    if (listener != null) {
                        listener!!.onContactSelected(department)
                    }
                }
                checkBox.visibility = View.GONE
            }
            // Both branches set the margin because recycled holders keep their layout params. Only
            // the first department row gets 10dp, and only when people rows sit above it.
            if (position - peopleCount == 0 && peopleCount > 0) { // 联系人和部门交界处顶点加margin
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).topMargin =
                    mContext.getResources().getDimensionPixelSize(R.dimen.dp10)
            } else {
                (holder.itemView.layoutParams as RecyclerView.LayoutParams).topMargin = 0
            }
            // Hides the divider under the last department. With 2 departments the second has
            // offset 1, 1 < 1 fails, and its bottom line is gone.
            if (position - peopleCount < departmentCount - 1) {
                bottomLine.visibility = View.VISIBLE
            } else {
                bottomLine.visibility = View.GONE
            }
        }
    }

    /**
     * Receives the department whose arrow was tapped in select mode, or whose row was tapped
     * otherwise.
     */
    interface OnContactSelectListener {
        fun onContactSelected(contact: Contact)
    }
}
