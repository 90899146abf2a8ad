/*
 * Browses the organisation tree as a breadcrumb path: mContactList holds the departments from the
 * root to the one shown, and mCurrentContact is its last entry. The path comes from the intent,
 * the crumb view and list adapter both read it, and loadCurrent either shows the current
 * department's cached children or asks the view model for them. Each loaded department arrives
 * through contactLiveData and is appended to the path, while crumb taps and back trim it. Tapping
 * a person dials them, fetching the phone first when the list item has none.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.search.ContactSearchActivity
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.biz.oa.widget.crumb.CrumbView
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.EmptyViewHelper

class ContactActivity : BaseActivity() {

    lateinit var mAdapter: ContactAdapter
    /**
     * Fallback current department, used when the intent's path is empty; its id comes from
     * ContactHelper.getKgId().
     */
    var mCurrentContact: Contact = Contact(ContactHelper.getKgId(), "示例企业")
    var mContactList: ArrayList<Contact> = ArrayList()

    lateinit var mCrumbAdapter: CrumbAdapter
    /**
     * Person whose phone is being fetched; set by a click and cleared after dialing, and
     * peopleLiveData results are ignored while it is null.
     */
    private var pendingPeople : ContactPeople? = null

    override fun getPageName(): String {
        return "通讯录"
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_contact
    }

    companion object {
        /**
         * With a null path nothing is launched; the list goes into the dptPath extra that
         * loadPathFromIntent reads.
         */
        fun start(context: Context, contactList: ArrayList<Contact>?) {
            if (contactList == null) {
                return
            }
            val intent = Intent(context, ContactActivity::class.java)
            intent.putExtra("dptPath", contactList)
            context.startActivity(intent)
        }
    }

    override fun getViewModel(): ContactViewModel {
        return ViewModelProviders.of(this).get(ContactViewModel::class.java)
    }

    override fun initViews() {
        setupSearch()
        // Must run before setupCrumb so the crumb adapter gets the path from the intent, not the
        // empty initial list.
        loadPathFromIntent()
        setupCrumb()

        setupList()

        UserDisplayUtil.applyUserWatermark(findViewById<WaterMaskView>(R.id.mask))

        viewModel.contactLiveData.observe(this, Observer<Contact> {
            if (it == null) {
                return@Observer
            }
            // 搜索的部门或用户 父部门没有展开过不用添加到路径
            if (mCurrentContact.contacts == null && mCurrentContact.organizations == null) {
                mContactList.remove(mCurrentContact)
            }
            mContactList.add(it)
            mCurrentContact = it
            // Re-points the crumb adapter at the list, which matters after onMyDepartmentClick has
            // replaced mContactList with another list.
            mCrumbAdapter.setContacts(mContactList)
            if (mContactList.size == 1) {
                mAdapter.setContact(mCurrentContact,true)
            } else {
                mAdapter.setContact(mCurrentContact,false)
            }
            refreshTitleBar()
            EmptyViewHelper.showEmptyView(this, mAdapter)

        })
        viewModel.peopleLiveData.observe(this, Observer<ContactPeople> {
            if (it == null) {
                return@Observer
            }
            val people = pendingPeople ?: return@Observer
            // Dials the fetched number, then stores it on the list's person so the next tap dials
            // without a request.
            ContactHelper.dialPhone(this, it.phone)
            // 更新人员手机号
            people.phone = it.phone
            pendingPeople = null
        })
    }

    private fun setupCrumb() {
        mCrumbAdapter = CrumbAdapter(this)
        mCrumbAdapter.setContacts(mContactList)
        mCrumbAdapter.setOnCrumbClickListener(object : CrumbAdapter.OnCrumbClickListener {
            override fun onClick(position: Int) {
                // The first crumb closes the page; any other keeps entries 0..position. Example: a
                // path of 4 with position 1 removes indices 3 and 2, leaving 2 entries with entry
                // 1 current.
                if (position == 0) {
                    finish()
                    return
                }
                for (i in mContactList.size - 1 downTo position + 1) {
                    mContactList.removeAt(i)
                }
                mCrumbAdapter.notifyDataSetChanged()
                mCurrentContact= mContactList[position]
                loadCurrent()
            }
        })
        findViewById<CrumbView>(R.id.et_crumb).setAdapter(mCrumbAdapter)
    }

    private fun loadPathFromIntent() {
        // The dptPath extra must hold an ArrayList<Contact>, as start puts it; with an empty list
        // mCurrentContact keeps its default.
        mContactList = intent.getSerializableExtra("dptPath") as ArrayList<Contact>
        if (mContactList.size > 0) {
            mCurrentContact = mContactList[mContactList.size - 1]
        } else {
            mContactList = ArrayList<Contact>()
        }
    }

    private fun setupList() {
        findViewById<RecyclerView>(R.id.rv_contact).layoutManager = LinearLayoutManager(this)
        mAdapter = ContactAdapter(this, object : ContactAdapter.ContactAdapterListener {
            override fun onPeopleClick(people: ContactPeople) {
                // Without a phone on the item, the person is remembered and their detail
                // requested; the peopleLiveData observer dials once it arrives.
                if (TextUtils.isEmpty(people.phone)) {
                    pendingPeople = people
                    viewModel.loadPersonDetail(people.id.toString())
                    return
                }
                ContactHelper.dialPhone(this@ContactActivity, people.phone)
            }

            override fun onPeopleIdClick(id: String) {
                ContactDetailActivity.startWithUid(this@ContactActivity, id)
            }

            override fun onContactClick(contact: Contact) {
                loadOrganization(contact.name,contact.id)
            }

            override fun onMyDepartmentClick(contacts: ArrayList<Contact>?) {
                if (contacts != null && contacts.size > 0) {
                    // Replaces the whole path with the given one and loads its last department.
                    mContactList = contacts
                    mCurrentContact = contacts[contacts.size - 1]
                    loadOrganization(mCurrentContact.name,mCurrentContact.id)
                }
            }

        })
        findViewById<RecyclerView>(R.id.rv_contact).adapter = mAdapter
    }

    private fun setupSearch() {
        findViewById<SearchEditText>(R.id.search).setEditFocusable(false)
        findViewById<SearchEditText>(R.id.search).setContentClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ContactSearchActivity.startActivity(this@ContactActivity)
            }
        })
    }


    override fun initAfterCreate() {
        loadCurrent()
    }

    override fun onBackPressed() {
        // Paths of 1 or 2 entries leave the page; longer ones drop the current department and show
        // the new last one. Example: [root, A, B] becomes [root, A] with A current, shown via
        // loadCurrent.
        if (mContactList.size < 3) {
            super.onBackPressed()
        } else {
            mContactList.remove(mCurrentContact)
            mCurrentContact = mContactList[mContactList.size - 1]
            mCrumbAdapter.notifyDataSetChanged()
            initAfterCreate()
        }
        refreshTitleBar()
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        when (state.code) {
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                // On failure the empty view gets a retry that reloads the current department.
                EmptyViewHelper.bindEmptyView(this, state, mAdapter) {
                    loadCurrent()
                }
            }
        }
    }

    private fun loadCurrent() {
        // Cached children in either list are shown directly without a request; only a department
        // with both lists null or empty is fetched.
        if ((mCurrentContact.organizations != null && mCurrentContact.organizations!!.size > 0)
                || (mCurrentContact.contacts != null && mCurrentContact.contacts!!.size > 0)
        ) {
            mAdapter.setContact(mCurrentContact,false)
            refreshTitleBar()
        } else {
            loadOrganization(mCurrentContact.name,mCurrentContact.id)
        }
    }

    private fun refreshTitleBar() {
        // The close button shows only when the path has more than 2 entries, the same point from
        // which onBackPressed stops leaving the page.
        if (mContactList.size <= 2) {
            findViewById<CommonTitleBar>(R.id.title_bar).hideCloseButton()
        } else {
            findViewById<CommonTitleBar>(R.id.title_bar).showCloseButton()
        }
    }

    fun loadOrganization(organizationName: String, id:Long) {
        viewModel.loadDepartment(organizationName,id,true)
    }
}
