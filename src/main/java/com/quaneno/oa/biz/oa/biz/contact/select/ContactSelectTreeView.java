/*
 * Compound view for browsing a contact tree. It inflates a layout that holds a "my department"
 * label, a search bar, a crumb trail and a recycler list. The crumb trail gets a CrumbAdapter and
 * the list gets a ContactSelectAdapter. Callers push the crumb path and the current node through
 * setData. Click listeners pass straight to the child views and adapters, and the org-select and
 * select-self modes are forwarded to the list adapter. The search field is made non-editable, so
 * it acts only as a tap target wired through setOnSearchBarClick.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.biz.contact.CrumbAdapter;
import com.quaneno.oa.biz.oa.widget.crumb.CrumbView;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText;
import com.quaneno.oa.lib.common.util.EmptyViewHelper;

import java.util.List;

public class ContactSelectTreeView extends RelativeLayout implements ContactSelectListener {
    private TextView myDepartmentView;
    private SearchEditText searchEditText;
    private CrumbView crumbView;
    private RecyclerView contactList;
    private ContactSelectAdapter contactAdapter;
    private CrumbAdapter crumbAdapter;
    private boolean selectSelf = false;
    private boolean orgSelect;

    /**
     * Chains to the three-argument constructor, so every construction path inflates the layout and
     * builds both adapters before any setter can run.
     */
    public ContactSelectTreeView(Context context) {
        this(context, null);
    }

    /**
     * The setters below dereference crumbAdapter and contactAdapter without null checks, so these
     * init methods must have run first, which the constructor guarantees.
     */
    private void initCrumb() {
        crumbAdapter = new CrumbAdapter(getContext());
        crumbView.setAdapter(crumbAdapter);
    }

    private void initList() {
        contactList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactAdapter = new ContactSelectAdapter(getContext());
        contactList.setAdapter(contactAdapter);
    }

    /**
     * With editing off, typing in place is disabled and the bar only reports clicks through
     * setContentClickListener.
     */
    private void disableSearchFocus() {
        searchEditText.setEditFocusable(false);
    }

    private void initViews() {
        initCrumb();
        disableSearchFocus();
        initList();
    }

    @Override
    public void refresh() {
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * contacts is the crumb path and mContact is the node whose children the list shows.
     * EmptyViewHelper is called only after the list adapter has its new data, so it works from the
     * updated adapter.
     */
    public void setData(List<Contact> contacts, Contact mContact) {
        crumbAdapter.setContacts(contacts);
        contactAdapter.setContact(mContact);
        EmptyViewHelper.showEmptyView(getContext(), contactAdapter);
    }

    public void setMyDepartmentClickListener(OnClickListener listener) {
        myDepartmentView.setOnClickListener(listener);
    }

    public void setOnContactClickListener(ContactSelectAdapter.OnContactSelectListener listener) {
        contactAdapter.setListener(listener);
    }

    public void setOnCrumbClickListener(CrumbAdapter.OnCrumbClickListener listener) {
        crumbAdapter.setOnCrumbClickListener(listener);
    }

    public void setOnSearchBarClick(OnClickListener listener) {
        searchEditText.setContentClickListener(listener);
    }

    /**
     * Switching mode changes how every row is drawn, so the whole list is redrawn at once.
     */
    public void setOrgSelect(boolean orgSelect) {
        this.orgSelect = orgSelect;
        contactAdapter.setSelectMode(orgSelect);
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike setOrgSelect, this does not notify the adapter, so the change shows on the next
     * redraw (for example a refresh call).
     */
    public void setSelectSelf(boolean selectSelf) {
        this.selectSelf = selectSelf;
        contactAdapter.setSelectSelf(selectSelf);
    }

    public ContactSelectTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactSelectTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout's children here. The findViewById
        // calls that follow depend on it, and initViews comes last because it uses the fields they
        // fill.
        LayoutInflater.from(context).inflate(R.layout.oa_layout_contact_select_tree, this);
        myDepartmentView = findViewById(R.id.tv_my_department);
        searchEditText = findViewById(R.id.search);
        crumbView = findViewById(R.id.et_crumb);
        contactList = findViewById(R.id.rv_contact);
        initViews();
    }

    @Override
    public void release() {

    }
}
