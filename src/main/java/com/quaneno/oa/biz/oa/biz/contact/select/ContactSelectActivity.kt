/*
 * Lets the user choose people and organizations and returns them as a ContactSelectResult. The
 * sources are a home panel with recent people, a department tree, a name or email search, and a
 * list of outer email-only contacts. Tree navigation keeps contactList as a breadcrumb path whose
 * tail is normally currentContact, and ContactViewModel's contactLiveData appends each loaded
 * department to that path. Panels report each selection toggle over EventBus topics, and the
 * observers apply it to the SelectedContacts singleton. readIntentExtras fills that singleton
 * first, and the complete button reads it back.
 */
package com.quaneno.oa.biz.oa.biz.contact.select

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper
import com.quaneno.oa.biz.oa.biz.contact.ContactViewModel
import com.quaneno.oa.biz.oa.biz.contact.CrumbAdapter
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.bean.Contact
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.api.bean.ContactSelectResult
import com.quaneno.oa.lib.common.api.bean.PageWrapper
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.ui.widgets.watermask.WaterMaskView
import com.quaneno.oa.lib.common.util.CommonUtils
import com.quaneno.oa.lib.protocol.bus.EventBus

/**
 * Screen for picking people and organizations. Four panels (home, tree, search, outer) share one
 * slot, and currentView tracks the visible one. The selection itself lives in
 * SelectedContacts, not in this activity.
 */
class ContactSelectActivity : BaseActivity() {
    /**
     * Breadcrumb path from the root to the department on screen, filled from the dptPath extra.
     * The crumb adapter's index maps onto it, and onBackPressed pops its last entry.
     */
    var contactList: ArrayList<Contact> = ArrayList()
        private set
    /**
     * Department whose children the tree shows. When the intent supplies a non-empty path,
     * readIntentExtras replaces this default with the last entry of that path.
     */
    var currentContact: Contact = Contact(ContactHelper.getKgId(), "示例组织")
    /**
     * Path down to the user's own department, delivered by depListLiveData. Both my-department
     * buttons ignore taps while it is empty.
     */
    var departmentContacts: ArrayList<Contact> = ArrayList()
    /**
     * Last entry of departmentContacts, set in the same observer.
     */
    var myDepartment: Contact? = null
    /**
     * Read from the selectSelf extra and passed to the tree, search and outer panels during setup.
     */
    private var selectSelf = false
    /**
     * Read from the orgSelect extra and reapplied to the tree view each time showTreeView runs.
     */
    private var orgSelect = false

    /**
     * Assigned in initViews before any observer is registered, so the refresh() and release()
     * calls always reach a panel. onBackPressed and the page observer compare it by identity with
     * findViewById results.
     */
    lateinit var currentView: ContactSelectListener
    /**
     * Seeded with already-selected people whose id is -1, then grown by the add dialog. It is
     * handed to the outer panel once, in setupOuterView.
     */
    val outerPeople = ArrayList<ContactPeople>()
    /**
     * Last submitted keyword. Load-more reuses it so later pages ask for the same query, and the
     * email fallback checks it when a search returns nothing.
     */
    var searchText = ""

    override fun getLayoutId(): Int
        = R.layout.oa_activity_contact_select

    /**
     * Shows the current count and opens SelectedPeopleDialogFragment with the tag "custom" when
     * the bar is tapped.
     */
    private fun setupSelectedBar() {
        updateSelectedCount()

        findViewById<View>(R.id.ll_selected).setOnClickListener {
            val fragment = SelectedPeopleDialogFragment()
            fragment.show(supportFragmentManager, "custom")
        }
    }

    private fun setupTitleBar() {
        val price = findViewById<CommonTitleBar>(R.id.title_bar)

        // Packs both SelectedContacts lists into a ContactSelectResult under ACTIVITY_RESULT_VALUE
        // and finishes with RESULT_OK. Leaving through super.onBackPressed sets no result.
        price.addEndText(this.getString(R.string.oa_complete), View.OnClickListener {
            val result = ContactSelectResult()

            result.contacts = (SelectedContacts.getInstance().selectedPeople)
            result.organizations = (SelectedContacts.getInstance().selectedContacts)

            val data = Intent()
            data.putExtra(ACTIVITY_RESULT_VALUE, result)

            setResult(Activity.RESULT_OK, data)
            finish()
        })
    }

    private fun setupHomeView() {
        findViewById<ContactSelectHomeView>(R.id.homeView).setHomeListener(object :ContactSelectHomeAdapter.HomeListener{
            // Restarts the breadcrumb with the picked department as its only entry. showTreeView
            // then loads that department's children if none are cached.
            override fun onDepartmentClick(contact: Contact) {
                contactList.clear()
                contactList.add(contact)
                currentContact = contact
                openTreeView(this@ContactSelectActivity)
            }

            override fun onOuterClick() {
                openOuterView(this@ContactSelectActivity)
            }
        })

        findViewById<ContactSelectHomeView>(R.id.homeView).setOnSearchClickListener(View.OnClickListener {
            openSearchView(this@ContactSelectActivity)
        })

        // Replaces the breadcrumb with the full path to the user's department and opens the tree.
        findViewById<ContactSelectHomeView>(R.id.homeView).setOnMyDepartmentClickListener(View.OnClickListener {
            if (departmentContacts.isEmpty()) {
                return@OnClickListener
            }

            if (myDepartment != null) {
                contactList.clear()
                contactList.addAll(departmentContacts)
                currentContact = myDepartment as Contact
                openTreeView(this@ContactSelectActivity)
            }
        })
    }

    private fun setupTreeView() {
        findViewById<ContactSelectTreeView>(R.id.treeView).setSelectSelf(selectSelf)
        findViewById<ContactSelectTreeView>(R.id.treeView).setOnCrumbClickListener(object : CrumbAdapter.OnCrumbClickListener {
            // Trims contactList to index+1 entries so the tapped crumb becomes the last one. With
            // 5 entries and index 1, targetSize is 2 and i runs 4, 3, 2, removing three entries.
            // Tapping the last crumb (index 4) gives targetSize 5 > i, so nothing is removed.
            override fun onClick(index: Int) {
                var i = contactList.size - 1
                val targetSize = index + 1
                if (i >= targetSize) {
                    while (true) {
                        contactList.removeAt(i)
                        if (i == targetSize) {
                            break
                        }
                        i--
                    }
                }
                // The tapped crumb is now the tail, which keeps currentContact equal to the last
                // path entry as the other tree steps expect.
                currentContact = contactList[index]
                findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
                // Goes through loadInitialTree, which either redraws from cached children or asks
                // the ViewModel to load them.
                refreshTreeView(this@ContactSelectActivity)
            }
        })
        findViewById<ContactSelectTreeView>(R.id.treeView).setOnSearchBarClick(View.OnClickListener {
            openSearchView(this@ContactSelectActivity)
        })
        findViewById<ContactSelectTreeView>(R.id.treeView).setOnContactClickListener(object : ContactSelectAdapter.OnContactSelectListener {
            // Drilling into a sub-department pushes it onto the path. If it has no children yet,
            // loadInitialTree requests them, and the contactLiveData observer later swaps this
            // bare entry for the loaded one.
            override fun onContactSelected(contact: Contact) {
                contactList.add(contact)
                currentContact = contact
                findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
                refreshTreeView(this@ContactSelectActivity)
            }
        })
        // Unlike the home panel's version, this stays on the tree and reloads the department
        // through the ViewModel instead of calling showTreeView.
        findViewById<ContactSelectTreeView>(R.id.treeView).setMyDepartmentClickListener(View.OnClickListener {
            if (departmentContacts.isEmpty()) {
                return@OnClickListener
            }

            if (myDepartment != null) {
                contactList.clear()
                contactList.addAll(departmentContacts)
                currentContact = myDepartment as Contact
                loadOrganization(myDepartment!!.name,myDepartment!!.id)
            }
        })
    }

    private fun setupSearchView() {
        findViewById<ContactSelectSearchView>(R.id.searchView).setSelectSelf(selectSelf)
        findViewById<ContactSelectSearchView>(R.id.searchView).setSearchListener(object : SearchEditText.OnSearchListener {
            // A new keyword always restarts at page 1.
            override fun onSearch(keyword: String) {
                searchText = keyword
                viewModel!!.loadPeoplePage(keyword, 1)
            }
        })
        findViewById<ContactSelectSearchView>(R.id.searchView).setLoadMoreListener(object : OnLoadMoreListener {
            // Requests the page after the last one delivered, or page 1 if none has arrived yet.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                val page = viewModel!!.pageLiveData.getValue()
                var pageNo = 1
                if (page != null) {
                    pageNo = page.pageNo + 1
                }
                viewModel!!.loadPeoplePage(searchText, pageNo)
            }
        })
    }

    private fun setupOuterView() {
        findViewById<ContactSelectOutView>(R.id.outerView).setSelectSelf(selectSelf)
        findViewById<ContactSelectOutView>(R.id.outerView).setData(outerPeople)
        findViewById<ContactSelectOutView>(R.id.outerView).setOuterListener(object : ContactSelectOutAdapter.OuterListener{
            override fun onOuterAddClick() {
                ContactSelectOutAddDialogFragment().apply {
                    setListener(object : ContactSelectOutAddDialogFragment.EmailConfirmListener{
                        // If an outer contact already has this email, that same object is
                        // reselected. Otherwise a new id -1 entry is built with the typed text as
                        // both name and email. Either way the person is posted on
                        // event_contact_select_people, whose observer adds it to SelectedContacts,
                        // refreshes the panel and updates the count.
                        override fun onConfirm(name: String) {
                            for (people in outerPeople) {
                                if (name == people.email) {
                                    people.isSelected = true
                                    EventBus.with("event_contact_select_people", ContactPeople::class.java).value =people
                                    return
                                }
                            }
                            val people = ContactPeople()
                            // id -1 marks an outer contact; loadSelectedOuterPeople and the email
                            // search fallback rely on it.
                            people.id = -1L
                            people.name = name
                            people.email = name
                            people.isSelected = true
                            outerPeople.add(people)
                            EventBus.with("event_contact_select_people", ContactPeople::class.java).value =people
                        }
                    })
                }.show(supportFragmentManager, "outerInput")
            }
        })
    }


    /**
     * ViewModelProviders returns the ContactViewModel scoped to this activity, the same instance
     * on every call.
     */
    override fun getViewModel(): ContactViewModel?
        = ViewModelProviders.of(this).get(ContactViewModel::class.java)

    private fun observeViewModel() {
        // A bare currentContact (both contacts and organizations null) is removed first, so the
        // loaded copy replaces it. For example, path [root, A] with a bare A becomes [root,
        // A-loaded] rather than [root, A, A-loaded].
        viewModel?.contactLiveData?.observe(this, Observer{
            if (it ==null) return@Observer
            if (currentContact.contacts == null && currentContact.organizations == null) {
                contactList.remove(currentContact)
            }
            contactList.add(it)
            currentContact = it
            findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
        })
        // The list is treated as the path down to the user's department, so its last entry is that
        // department.
        viewModel?.depListLiveData?.observe(this,Observer<ArrayList<Contact>>{
            if (it ==null) return@Observer
            departmentContacts = it
            myDepartment = it!!.get(it!!.size - 1)
        })
        viewModel?.pageLiveData?.observe(this,Observer<PageWrapper<ContactPeople>>{
            // Pages are dropped unless the search panel is visible, so a late response cannot
            // redraw another panel.
            if (currentView != findViewById<ContactSelectSearchView>(R.id.searchView)) {
                return@Observer
            }
            if (it.pageNo == 1 && it.data == null || it.data.isEmpty() ) {
                // In email mode an empty result becomes one outer-contact row for the typed text,
                // or an empty list when the text is not an email. If SelectedContacts already
                // holds a match, the row uses that selected object so its checked state shows.
                if (findViewById<ContactSelectSearchView>(R.id.searchView).type == findViewById<ContactSelectSearchView>(R.id.searchView).TYPE_EMAIL) {
                    if (!CommonUtils.isEmail(searchText)) {
                        findViewById<ContactSelectSearchView>(R.id.searchView).setData(null, 1, false)
                        return@Observer
                    }
                    var people = ContactPeople()
                    people.name = searchText
                    people.email = searchText
                    people.id= -1;
                    val selectedPeople = SelectedContacts.getInstance().findPeople(people)
                    if (selectedPeople != null) {
                        people = selectedPeople
                    }
                    val list = ArrayList<ContactPeople>()
                    list.add(people)
                    findViewById<ContactSelectSearchView>(R.id.searchView).setData(list, 1, false)
                    return@Observer
                }
            }

            // More pages remain while pageNo*pageSize is below totalSize. With a page size of 20
            // and 45 total, page 2 gives 40 < 45 and load-more stays on; page 3 gives 60 ≥ 45 and
            // turns it off.
            findViewById<ContactSelectSearchView>(R.id.searchView).setData(it.data, it.pageNo, !(it.pageNo * it.pageSize >= it.totalSize))
        })

        viewModel?.peopleListLiveData?.observe(this, Observer {
            findViewById<ContactSelectHomeView>(R.id.homeView).setRecentPeople(it)
        })

        // Every panel posts person toggles here. isSelected decides add or remove, then the
        // visible panel redraws and the counter updates.
        EventBus.with("event_contact_select_people", ContactPeople::class.java).observe(this, Observer {
            if (it!!.isSelected) {
                selectPerson(this@ContactSelectActivity, it)
            } else {
                deselectPerson(this@ContactSelectActivity, it)
            }
            currentView!!.refresh()
            refreshSelectedCount(this@ContactSelectActivity)
        })
        // Same flow for organizations, applied to SelectedContacts' organization list.
        EventBus.with("event_contact_select_organization", Contact::class.java).observe(this, Observer {
            if (it.isSelected) {
                selectContact(this@ContactSelectActivity, it)
            } else {
                deselectContact(this@ContactSelectActivity, it)
            }
            currentView!!.refresh()
            refreshSelectedCount(this@ContactSelectActivity)
        })
    }


    /**
     * readIntentExtras must run first so SelectedContacts, outerPeople and selectSelf are set
     * before the bar counts them and setupOuterView hands outerPeople to its panel.
     */
    protected override fun initViews() {
        readIntentExtras()
        setupTitleBar()
        setupSelectedBar()
        currentView = findViewById<ContactSelectHomeView>(R.id.homeView)

        setupHomeView()
        setupTreeView()
        setupSearchView()
        setupOuterView()
        UserDisplayUtil.applyUserWatermark(findViewById<WaterMaskView>(R.id.mask))
        observeViewModel()
    }

    /**
     * onBackPressed also calls this after popping a crumb, so each back step repeats
     * loadCurrentPath and loadAllPeople along with the tree load.
     */
    protected override fun initAfterCreate() {
        loadInitialTree()
        viewModel!!.loadCurrentPath()
        viewModel!!.loadAllPeople()
    }

    /**
     * Children count as missing when both lists are null or empty. In that case the ViewModel
     * loads the department and the result arrives through contactLiveData; otherwise the cached
     * children are drawn directly.
     */
    private fun loadInitialTree() {
        if ((currentContact.organizations == null || currentContact.organizations.size <= 0) && (currentContact.contacts == null || currentContact.contacts.size <= 0)) {
            loadOrganization(currentContact.name, currentContact.id)
            return
        }

        findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
    }

    private fun showHomeView() {
        // Each show method sets currentView before changing visibility, because the back handler,
        // the page observer and the EventBus observers all act on currentView.
        currentView =findViewById<ContactSelectHomeView>(R.id.homeView)
        findViewById<ContactSelectHomeView>(R.id.homeView).visibility=View.VISIBLE
        findViewById<ContactSelectTreeView>(R.id.treeView).visibility=View.GONE
        findViewById<ContactSelectSearchView>(R.id.searchView).visibility=View.GONE
        findViewById<ContactSelectOutView>(R.id.outerView).visibility=View.GONE
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle("选择联系人")
    }

    private fun showTreeView() {
        currentView =findViewById<ContactSelectTreeView>(R.id.treeView)
        findViewById<ContactSelectHomeView>(R.id.homeView).visibility=View.GONE
        findViewById<ContactSelectTreeView>(R.id.treeView).visibility=View.VISIBLE
        findViewById<ContactSelectSearchView>(R.id.searchView).visibility=View.GONE
        findViewById<ContactSelectOutView>(R.id.outerView).visibility=View.GONE
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle("选择联系人")
        findViewById<ContactSelectTreeView>(R.id.treeView).setOrgSelect(orgSelect)
        findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
        // Draws the cached path first, then loadInitialTree fetches children if the current
        // department has none.
        loadInitialTree()
    }

    private fun showSearchView() {
        currentView =findViewById<ContactSelectSearchView>(R.id.searchView)
        findViewById<ContactSelectSearchView>(R.id.searchView).visibility=View.VISIBLE
        // Entering search always resets the panel to TYPE_NAME and clears the previous query and
        // results.
        findViewById<ContactSelectSearchView>(R.id.searchView).type=findViewById<ContactSelectSearchView>(R.id.searchView).TYPE_NAME
        findViewById<ContactSelectHomeView>(R.id.homeView).visibility=View.GONE
        findViewById<ContactSelectTreeView>(R.id.treeView).visibility=View.GONE
        findViewById<ContactSelectOutView>(R.id.outerView).visibility=View.GONE
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle("搜索联系人")
        findViewById<ContactSelectSearchView>(R.id.searchView).resetSearch()
        findViewById<ContactSelectSearchView>(R.id.searchView).clearSearch()
    }

    private fun showOuterView() {
        currentView =findViewById<ContactSelectOutView>(R.id.outerView)
        findViewById<ContactSelectOutView>(R.id.outerView).visibility=View.VISIBLE
        findViewById<ContactSelectSearchView>(R.id.searchView).visibility=View.GONE
        findViewById<ContactSelectHomeView>(R.id.homeView).visibility=View.GONE
        findViewById<ContactSelectTreeView>(R.id.treeView).visibility=View.GONE
        findViewById<CommonTitleBar>(R.id.title_bar).title = resources.getString(R.string.oa_add_oa_contact_select_outer)
    }

    override fun getPageName(): String
        = "选择联系人"

    /**
     * Uses the people-only string while no organization is selected, otherwise the string with
     * both counts. For example, 3 people and 0 organizations formats oa_contact_selected_count
     * with 3.
     */
    private fun updateSelectedCount() {
        val personCount = SelectedContacts.getInstance().selectedPeople.size
        val organizationCount = SelectedContacts.getInstance().selectedContacts.size
        if (organizationCount == 0) {
            val text = String.format(getString(R.string.oa_contact_selected_count), personCount)
            findViewById<TextView>(R.id.tv_selected_tips).text = text
        } else {

            val text = String.format(getString(R.string.oa_contact_selected_count_1), personCount, organizationCount)
            findViewById<TextView>(R.id.tv_selected_tips).text = text
        }
    }

    /**
     * Passes both selection extras to SelectedContacts. startWithPath sends no organization extra,
     * so that call receives null, and both flags read as false.
     */
    private fun readIntentExtras() {
        var extra = intent.getSerializableExtra(ACTIVITY_ARG_PEOPLE)
        var organizationExtra = intent.getSerializableExtra(ACTIVITY_ARG_ORGANIZATION)
        selectSelf = intent.getBooleanExtra(ACTIVITY_ARG_SELECT_SELF, false)

        SelectedContacts.getInstance().setSelectedContacts(organizationExtra as ArrayList<Contact>?)
        SelectedContacts.getInstance().setSelectedPeople(extra as ArrayList<ContactPeople>?)
        extra = intent.getSerializableExtra(ACTIVITY_ARG_DEPARTMENT_PATH)

        orgSelect = intent.getBooleanExtra(ACTIVITY_ARG_ORG_SELECT, false)

        // A missing path gives an empty list. A non-empty path makes its last entry the starting
        // department, so the tree opens there.
        contactList = (if (extra == null) ArrayList<Contact>() else extra!!) as ArrayList<Contact>
        if (contactList!!.size > 0) {
            currentContact = contactList!!.get(contactList!!.size - 1)
        } else {
            contactList = ArrayList()
        }
        loadSelectedOuterPeople()
    }

    /**
     * Must run after SelectedContacts is filled, since it scans the selected people.
     */
    private fun loadSelectedOuterPeople() {
        // id 为 -1 的是外部联系人
        for (people in SelectedContacts.getInstance().selectedPeople) {
            if (people.id == -1L) {
                outerPeople.add(people)
            }
        }
    }

    /**
     * Back moves between panels before leaving. The tree pops one crumb, or goes home from the
     * root. Search returns to the tree or home only when its box is empty, so a back press with
     * text does nothing here. Outer returns home, and only the home panel finishes the activity.
     */
    override fun onBackPressed() {
        if (currentView == findViewById<ContactSelectTreeView>(R.id.treeView)) {
            if (contactList!!.size < 2) {
                showHomeView()
            } else {
                // With path [root, A, B] and currentContact B, B is removed and A becomes current
                // before the reload.
                contactList!!.remove(currentContact)
                currentContact = contactList!!.get(contactList!!.size - 1)
                findViewById<ContactSelectTreeView>(R.id.treeView).setData(contactList, currentContact)
                initAfterCreate()
            }
        } else if (currentView == findViewById<ContactSelectSearchView>(R.id.searchView)) {
            if (!findViewById<ContactSelectSearchView>(R.id.searchView).hasSearchText()) {
                if (contactList!!.size < 2) {
                    showHomeView()
                } else {
                    showTreeView()
                }
            }
        } else if (currentView == findViewById<ContactSelectOutView>(R.id.outerView)) {
            showHomeView()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun addSelectedPerson(contact: ContactPeople) {
        SelectedContacts.getInstance().addPeople(contact)
    }

    private fun removeSelectedPerson(contact: ContactPeople) {
        SelectedContacts.getInstance().removePeople(contact)
    }

    private fun addSelectedOrg(oprganization: Contact) {
        SelectedContacts.getInstance().addContact(oprganization)
    }

    private fun removeSelectedOrg(oprganization: Contact) {
        SelectedContacts.getInstance().removeContact(oprganization)
    }

    override fun onEvent(it: ActionState) {
        super.onEvent(it)
        when (it.code) {
            // Code 15 shows the loading indicator, 16 and 17 end it. Code 17 also releases the visible
            // panel.
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                currentView.release()
            }
        }
    }

    companion object {

        /**
         * Every extra is non-null: missing people or organizations become empty lists, and a
         * missing path becomes a one-entry path holding ContactHelper.getDefaultContact().
         */
        fun start(
            ctx: Activity,
            people: ArrayList<ContactPeople>?,
            organization: ArrayList<Contact>?,
            contacts: ArrayList<Contact>?,
            orgSelect: Boolean,
            selectSelf: Boolean,
            selectRequestCode: Int
        ) {
            val path = ArrayList<Contact>()
            path.add(ContactHelper.getDefaultContact())
            val intent = Intent(ctx, ContactSelectActivity::class.java)
            intent.putExtra(ACTIVITY_ARG_PEOPLE, people ?: ArrayList<ContactPeople>())
            intent.putExtra(ACTIVITY_ARG_ORGANIZATION, organization ?: ArrayList<Contact>())
            intent.putExtra(ACTIVITY_ARG_ORG_SELECT, orgSelect)
            intent.putExtra(ACTIVITY_ARG_DEPARTMENT_PATH, contacts ?: path)
            intent.putExtra(ACTIVITY_ARG_SELECT_SELF, selectSelf)
            ctx!!.startActivityForResult(intent, selectRequestCode)
        }

        /**
         * Delegates to startWithPath, so orgSelect and selectSelf arrive as false.
         */
        fun startForSelection(ctx: Activity, people: ArrayList<ContactPeople>?,
                              contacts: ArrayList<Contact>?, selectRequestCode: Int) {
            startWithPath(ctx, people, contacts, selectRequestCode)
        }

        /**
         * Opens with orgSelect on, selectSelf off and no preselected organizations.
         */
        fun startForOrganization(ctx: Activity, people: ArrayList<ContactPeople>?,
                                 contacts: ArrayList<Contact>?, selectRequestCode: Int) {
            start(ctx, people, null, contacts, true, false, selectRequestCode)
        }


        /**
         * Sends only the people and the path, with the same default path as start.
         */
        fun startWithPath(ctx: Activity, people: ArrayList<ContactPeople>?,
                          contacts: ArrayList<Contact>?, selectRequestCode: Int) {
            val path = ArrayList<Contact>()
            path.add(ContactHelper.getDefaultContact())
            val intent = Intent(ctx, ContactSelectActivity::class.java)
            intent.putExtra(ACTIVITY_ARG_PEOPLE, people ?: ArrayList<ContactPeople>())
            intent.putExtra(ACTIVITY_ARG_DEPARTMENT_PATH, contacts ?: path)
            ctx!!.startActivityForResult(intent, selectRequestCode)
        }

        /**
         * These companion helpers only forward to the activity's private members; the anonymous
         * listeners call them with the activity instance.
         */
        private fun selectContact(activity: ContactSelectActivity, contact: Contact) {
            activity.addSelectedOrg(contact)
        }

        private fun deselectContact(activity: ContactSelectActivity, contact: Contact) {
            activity.removeSelectedOrg(contact)
        }

        private fun selectPerson(activity: ContactSelectActivity, contact: ContactPeople) {
            activity.addSelectedPerson(contact)
        }

        private fun deselectPerson(activity: ContactSelectActivity, contact: ContactPeople) {
            activity.removeSelectedPerson(contact)
        }

        private fun refreshTreeView(activity: ContactSelectActivity) {
            activity.loadInitialTree()
        }

        private fun openOuterView(activity: ContactSelectActivity) {
            activity.showOuterView()
        }

        private fun openSearchView(activity: ContactSelectActivity) {
            activity.showSearchView()
        }

        private fun openTreeView(activity: ContactSelectActivity) {
            activity.showTreeView()
        }

        private fun refreshSelectedCount(activity: ContactSelectActivity) {
            activity.updateSelectedCount()
        }

        /**
         * 传入的arraylist中都为'people'或'contact'
         */
        const val ACTIVITY_ARG_PEOPLE = "selectedPeople"
        const val ACTIVITY_ARG_ORGANIZATION = "selectedOrganization"

        const val ACTIVITY_ARG_DEPARTMENT_PATH = "dptPath"

        const val ACTIVITY_RESULT_VALUE = "result"
        const val ACTIVITY_ARG_ORG_SELECT = "orgSelect"
        const val ACTIVITY_ARG_SELECT_SELF = "selectSelf"
    }

    /**
     * The loaded department comes back through contactLiveData, which appends it to the
     * breadcrumb.
     */
    fun loadOrganization(organizationName: String, id: Long) {
        viewModel!!.loadDepartment(organizationName, id, true)
    }
}
