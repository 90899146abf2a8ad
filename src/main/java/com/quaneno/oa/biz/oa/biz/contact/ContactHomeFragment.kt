/*
 * Shows the contact directory's home screen. It picks a root group id and display name from the
 * logged-in company type, then asks ContactViewModel to load that department and the user's own
 * department path. The results arrive through two LiveData observers and go into ContactAdapter.
 * refreshGroup runs in initViews and again each time the fragment becomes visible, and a changed
 * group id forces both loads to run again. Clicks on a sub-department, a person or the user's own
 * department path open ContactActivity or ContactDetailActivity. onEvent hides loading, and for
 * code 17 it binds an empty view whose retry runs initData again.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.search.ContactSearchActivity
import com.quaneno.oa.biz.oa.biz.home.HomeThemeManager
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.HiddenVisibleFragment
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.StatusBarHelper

class ContactHomeFragment : HiddenVisibleFragment() {

    /**
     * Created in initRecyclerView, which initViews calls; the LiveData observers and onEvent use
     * it without a check, so it must exist before either of them runs.
     */
    lateinit var contactAdapter: ContactAdapter
    /**
     * Holds the last non-null department from contactLiveData; it becomes the first entry of the
     * path list passed to ContactActivity.
     */
    var selectedContact: Contact? = null

    /**
     * Stays 0 until refreshGroup runs for the first time, so the first call always reports a
     * change unless the chosen id is also 0.
     */
    private var groupId = 0L
    private var groupName = "北风企业"

    // Picks the root group for the current company; returns true if the group changed
    private fun refreshGroup():Boolean {
        // Snapshot taken before the when so that the return value can compare old and new ids,
        // e.g. 0 before the first call against the holding id after it gives true.
        val oleGroupId = groupId
        when (AuthManager.getInstance().companyType) {
            "LIFAN" -> {
                groupId = ContactHelper.getPartnerGroupId()
                groupName = "东湖企业"
            }

            "QIANMO" -> {
                groupId = ContactHelper.AFFILIATE_GROUP_ID
                groupName = "西山企业"
            }

            else -> {
                val homeConfig = HomeThemeManager.getInstance().config
                // In the default branch the label depends only on the home theme config: a null
                // config or an empty names list gives the first label, and any names give the
                // second.
                groupName = if (homeConfig?.names == null || homeConfig.names.size <= 0) {
                    "北风企业"
                } else {
                    "南岭企业"
                }
                groupId = ContactHelper.getHoldingId()
            }
        }
        // Needs the view to exist; it is called only from initViews and onUserVisible, both after
        // the view is created.
        requireView().findViewById<TextView>(R.id.tv_geelygroup).text = groupName
        return oleGroupId != groupId
    }

    private fun initRecyclerView() {
        // 初始化 RecyclerView
        requireView().findViewById<RecyclerView>(R.id.rv_contact).layoutManager =
            LinearLayoutManager(this.context)

        contactAdapter = ContactAdapter(
            requireContext(),
            object : ContactAdapter.ContactAdapterListener {
                override fun onContactClick(contact: Contact) {
                    // 底层的Fragment收到了这个点击事件  ContactActivity.start()
                    val list = ArrayList<Contact>()
                    // Order matters: the current department comes first and the clicked child
                    // second, which forms the path ContactActivity opens with.
                    list.add(selectedContact!!)
                    list.add(contact)
                    ContactActivity.start(getContext()!!, list)
                }


                override fun onPeopleClick(people: ContactPeople) {
                }

                override fun onPeopleIdClick(id: String) {
                    ContactDetailActivity.startWithUid(getContext()!!, id)
                }

                override fun onMyDepartmentClick(
                    depList: ArrayList<Contact>?
                ) {
                    // Forwards the department path list unchanged, and it may be null as declared.
                    ContactActivity.start(getContext()!!, depList)
                }
            },
        )
        requireView().findViewById<RecyclerView>(R.id.rv_contact).adapter = contactAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_fragment_contact_home
    }

    override fun initData() {
        // Loads both the department and the user's path; initData is also the retry action bound
        // in onEvent.
        viewModel.loadDepartment(groupName, groupId, false)
        viewModel.loadCurrentPath()
    }

    override fun onUserVisible() {
        super.onUserVisible()
        // Besides returning whether the id changed, this call updates the title text for the
        // current company.
        var reload =  refreshGroup()
        // Reload when nothing is loaded yet or the group has changed
        if (viewModel.contactLiveData.value == null || reload) {
            viewModel.loadDepartment(groupName, groupId, false)
        }
        if (viewModel.depListLiveData.value == null || reload) {
            viewModel.loadCurrentPath()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun reloadContacts() {
        viewModel.loadDepartment(groupName, groupId, false)
    }

    override fun initViews(view: View) {
        StatusBarHelper.applyWhiteStatusBarForFragment(
            this,
            requireView().findViewById<LinearLayout>(R.id.title_bar)
        )
        // 初始化 RecyclerView
        initRecyclerView()
        UserDisplayUtil.applyUserWatermark(requireView().findViewById<WaterMaskView>(R.id.watermask))

        refreshGroup()

        // The search field is made non-focusable, so a tap reaches the content click listener and
        // opens the search screen instead of the keyboard.
        requireView().findViewById<SearchEditText>(R.id.search).setSearchEditFocusable(false)
        requireView().findViewById<SearchEditText>(R.id.search)
            .setContentClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ContactSearchActivity.startActivity(getContext()!!)
                }
            })
        viewModel.contactLiveData.observe(this, Observer {
            // Null values are skipped, so selectedContact and the adapter keep the last department
            // that loaded.
            it ?: return@Observer
            selectedContact = it
            contactAdapter.setContact(it, true)
            // The empty-view state is worked out again from the adapter contents after each
            // update.
            EmptyViewHelper.showEmptyView(getContext(), contactAdapter)
        })

        viewModel.depListLiveData.observe(this, Observer {
            // Unlike the contact observer, this one passes the value on without a null check.
            contactAdapter.setMyDepartmentPath(it)
            EmptyViewHelper.showEmptyView(getContext(), contactAdapter)
        })
    }

    override fun getViewModel(): ContactViewModel {
        // ViewModelProviders.of(this) scopes the model to this fragment, so every viewModel access
        // gets the same instance and its LiveData survives repeated calls.
        return ViewModelProviders.of(this)[ContactViewModel::class.java]
    }

    override fun onEvent(event: ActionState) {
        super.onEvent(event)
        // Only codes 17 and 16 are handled here; any other code goes only to the base class.
        when (event.code) {
            17 -> {
                hideLoading()
                EmptyViewHelper.bindEmptyView(
                    getContext(),
                    event,
                    contactAdapter,
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The retry shows the loading view first, then runs initData to
                            // request both the department and the path again.
                            showDefaultLoading()
                            initData()
                        }
                    },
                )
            }

            16 -> {
                hideLoading()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
