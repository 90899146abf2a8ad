/*
 * Builds a contact screen from up to three stacked sections: a people list, a department list and
 * a my-department row. getDataCount and getDataViewType derive the sections from the current
 * contact, the department path and the showMyDepartment flag, always in that order, and
 * onCreateDataViewHolder inflates one layout per type. The first two sections each host a nested
 * RecyclerView whose child adapter is built fresh on every bind. Clicks from the child adapters
 * and from the my-department row all go out through ContactAdapterListener, and setContact and
 * setMyDepartmentPath replace state and redraw every section.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.util.DensityUtils

class ContactAdapter(
    private val mContext: Context,
    private val mListener: ContactAdapterListener
) : BaseHeaderAdapter<Int>(mContext) {


    /**
     * Holds both lists: contacts feeds the people section and organizations feeds the department
     * section; while it is null, neither section is counted.
     */
    private var contact: Contact? = null
    /**
     * Department path whose last entry names the my-department row; the list passed to
     * setMyDepartmentPath is kept by reference, not copied.
     */
    private var mMyDepartmentPath: ArrayList<Contact>? = null
    private var showMyDepartment: Boolean = false
    /**
     * Section view types; all differ from 0, which getDataViewType returns when a position maps to
     * no section.
     */
    private val peopleViewType = 1001
    private val departmentViewType = 1002
    private val myDepartmentViewType = 1003

    /**
     * Recreates the people adapter on every bind, so it reflects the contact at bind time; phone
     * clicks go to onPeopleClick, while row clicks pass only the id to onPeopleIdClick.
     */
    private fun bindPeopleList(holder: BaseTypeViewHolder) {
        val adapter: BaseSmartRecycleAdapter<ContactPeople, BaseTypeViewHolder> =
            ContactPeopleAdapter(mContext,
                object : ContactPeopleAdapter.ContactPeopleListener {
                    override fun onPhoneClicked(people: ContactPeople) {
                        if (null != people) {
                            mListener.onPeopleClick(people)
                        }
                    }

                    override fun onItemClicked(id: String) {
                        mListener.onPeopleIdClick(id)
                    }

                })

        val rvPeople = holder.itemView.findViewById<RecyclerView>(R.id.rv_people)
        rvPeople.layoutManager = LinearLayoutManager(mContext)
        // Holders are recycled, so a divider from an earlier bind is removed first; without this,
        // each rebind would stack another divider.
        if (rvPeople.itemDecorationCount > 0) {
            rvPeople.removeItemDecorationAt(0)
        }
        // The divider is white and uses the common divider size; its second margin argument is the
        // screen width minus dp67, so a 1080px screen with a 201px dp67 gives 879px.
        val itemDecoration = HorizontalDividerItemDecoration.builder(mContext)
            .colorResId(R.color.common_white)
            .margin(0, DensityUtils.getScreenWidth(mContext) - mContext.resources.getDimensionPixelSize(R.dimen.dp67))
            .size(mContext.resources.getDimensionPixelSize(R.dimen.common_divider))
            .build()
        rvPeople.addItemDecoration(itemDecoration)
        // With no contact the inner list stays unset, though getDataCount would not count a
        // people section then.
        if (null != contact) {
            adapter.setItems(contact!!.contacts)
        }
        rvPeople.adapter = adapter
    }

    /**
     * Follows the people-list pattern without a divider: a new department adapter is built on each
     * bind, and each tapped department goes to onContactClick.
     */
    private fun bindDepartmentList(holder: BaseTypeViewHolder) {
        val rvDepartment = holder.itemView.findViewById<RecyclerView>(R.id.rv_department)
        rvDepartment.layoutManager = LinearLayoutManager(mContext)

        val adapter: BaseSmartRecycleAdapter<Contact, BaseTypeViewHolder> =
            ContactDepartmentAdapter(mContext,
                object : ContactDepartmentAdapter.ContactDepartmentListener {
                    override fun onDepartmentClick(contact: Contact?) {
                        if (null != contact) {
                            mListener.onContactClick(contact)
                        }
                    }

                })
        if (null != contact) {
            adapter.setItems(contact!!.organizations)
        }
        rvDepartment.adapter = adapter
    }

    private fun bindMyDepartment(holder: BaseTypeViewHolder) {
        val ll_my_department = holder.itemView.findViewById<LinearLayout>(R.id.ll_my_department)
        val tv_department = holder.itemView.findViewById<TextView>(R.id.tv_department)
        // The path must be non-empty and enabled by showMyDepartment, the same rule
        // getDataCount uses. Its last entry is the one whose name is shown.
        if (showMyDepartment && mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0) {
            val c = mMyDepartmentPath!![mMyDepartmentPath!!.size - 1]
            ll_my_department.visibility = View.VISIBLE
            tv_department.text = c.name
            // The listener reads mMyDepartmentPath when tapped, so a path set after binding is the
            // one passed out.
            ll_my_department.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    mListener.onMyDepartmentClick(mMyDepartmentPath)
                }

            })
            return
        }
        // Clearing the listener and hiding the row keeps a recycled holder from showing or acting
        // on a path that no longer applies.
        ll_my_department.setOnClickListener(null)
        ll_my_department.visibility = View.GONE
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        // Any type other than the three section types keeps this empty View.
        var view = View(mContext)
        if (viewType == peopleViewType) {
            view = LayoutInflater.from(mContext).inflate(
                R.layout.oa_item_contact_people_group,
                parent,
                false
            )
        } else if (viewType == departmentViewType) {
            view = LayoutInflater.from(mContext).inflate(
                R.layout.oa_item_contact_department_group,
                parent,
                false
            )
        } else if (viewType == myDepartmentViewType) {
            view = LayoutInflater.from(mContext).inflate(
                R.layout.oa_item_contact_my_department,
                parent,
                false
            )
        }

        return BaseTypeViewHolder(view, viewType)
    }

    // Always at least one item, so an empty view is shown when there are no sections
    override fun getItemCount(): Int {
        return Math.max(getDataCount(), 1)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {

        // Dispatch uses the holder's stored type, not the position; the section binders read
        // adapter state directly, so position is unused.
        when (holder.getViewType()) {
            peopleViewType -> {
                bindPeopleList(holder)
            }
            departmentViewType -> {
                bindDepartmentList(holder)
            }
            myDepartmentViewType -> {
                bindMyDepartment(holder)
            }
        }
    }

    /**
     * Must agree with getDataViewType, which assigns positions in the same section order.
     */
    override fun getDataCount(): Int {
        var count = 0
        if (null != contact) {
            if (contact!!.contacts != null && contact!!.contacts!!.size > 0) {
                count++
            }
            if (contact!!.organizations != null && contact!!.organizations!!.size > 0) {
                count++
            }
        }
        if (mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0 && showMyDepartment) {
            count++
        }
        return count
    }

    /**
     * Positions follow the order people, departments, my department, skipping empty sections. For
     * example, no people, three organizations and a shown path give a count of 2. Position 0 finds
     * no people and returns departmentViewType; position 1 fails the both-lists test and returns
     * myDepartmentViewType. Positions past the last section return 0.
     */
    override fun getDataViewType(position: Int): Int {
        if (position == 0) {
            if (null != contact) {
                if (contact!!.contacts != null && contact!!.contacts!!.size > 0) {
                    return peopleViewType
                }

                if (contact!!.organizations != null && contact!!.organizations!!.size > 0) {
                    return departmentViewType
                }
            }
            if (mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0 && showMyDepartment) {
                return myDepartmentViewType
            }
            if (null != contact) {
                if (contact!!.contacts != null && contact!!.contacts!!.size > 0
                    && contact!!.organizations != null && contact!!.organizations!!.size > 0
                ) {
                    return departmentViewType
                }
            }
            if (mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0 && showMyDepartment) {
                return myDepartmentViewType
            }
        } else if (position == 1) {
            if (null != contact) {
                if (contact!!.contacts != null && contact!!.contacts!!.size > 0) {
                    if (contact!!.organizations != null && contact!!.organizations!!.size > 0) {
                        return departmentViewType
                    }
                }
            }
            if (mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0 && showMyDepartment) {
                return myDepartmentViewType
            }
        } else if (position == 2) {
            if (mMyDepartmentPath != null && mMyDepartmentPath!!.size > 0 && showMyDepartment) {
                return myDepartmentViewType
            }
        }

        return 0
    }

    /**
     * The contact and the flag change together, and then every section is recounted and rebound,
     * which rebuilds the nested adapters.
     */
    fun setContact(contacts: Contact, showMyDepartment: Boolean) {
        this.contact = contacts
        this.showMyDepartment = showMyDepartment
        notifyDataSetChanged()
    }

    /**
     * The path is counted only if setContact has set showMyDepartment to true; otherwise the row
     * stays uncounted.
     */
    fun setMyDepartmentPath(path: ArrayList<Contact>) {
        mMyDepartmentPath = path
        notifyDataSetChanged()
    }

    /**
     * Callbacks for the host: a department, a person, a person's id, or the whole department path
     * when the my-department row is tapped.
     */
    interface ContactAdapterListener {
        fun onContactClick(contact: Contact)
        fun onPeopleClick(contact: ContactPeople)
        fun onPeopleIdClick(id: String)
        fun onMyDepartmentClick(path:ArrayList<Contact>?)
    }

}
