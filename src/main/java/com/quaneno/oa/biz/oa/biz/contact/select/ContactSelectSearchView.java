/*
 * Search page of the contact picker: a search bar above a list of ContactSelectPeopleAdapter
 * results inside a refresh layout. The caller sets the search type and listens for search and
 * load-more events. Results come back through setData, which replaces the list for name searches
 * and appends for any other type. It then ends the load-more state and shows an empty view when no
 * rows remain. resetSearch clears results, text and hint for a new search.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.util.EmptyViewHelper;
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;

import java.util.List;

public class ContactSelectSearchView extends RelativeLayout implements ContactSelectListener
{
    /**
     * Instance constants, not static, so they are read through a view instance.
     */
    public final int TYPE_NAME = 0x1;
    public final int TYPE_EMAIL = 0x2;

    private SearchEditText searchEdit;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Starts at 0, matching neither constant; the hint logic treats anything other than TYPE_EMAIL
     * as a name search.
     */
    private int type;

    private ContactSelectPeopleAdapter adapter;

    private boolean selectSelf = false; //是否可以选择自己

    public ContactSelectSearchView(Context context)
    {
        this(context, null);
    }

    public ContactSelectSearchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ContactSelectSearchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.oa_layout_contact_select_search, this);
        searchEdit = findViewById(R.id.search);
        recyclerView = findViewById(R.id.rv_search_result);
        refreshLayout = findViewById(R.id.refresh_layout);

        initRefreshLayout();
        setupRecyclerView();

        recyclerView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEdit.hasSearchText();
            }
        });

        // setType can only run after construction, so type is still 0 here and the name hint is
        // always shown first; resetSearch reapplies the hint for the current type.
        if (type == TYPE_EMAIL)
        {
            searchEdit.setSearchHint("请输入邮箱");

        }
        else
        {
            searchEdit.setSearchHint("请输入姓名");

        }
    }

    private void setupRecyclerView()
    {
        adapter = new ContactSelectPeopleAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout()
    {
        // Pull-to-refresh stays off for good; load-more starts off and is switched on by setData
        // for name searches that report more data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Load-more may trigger even when the results don't fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
    }

    @Override
    public void refresh()
    {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void release()
    {
        EmptyViewHelper.bindEmptyView(getContext(), null, adapter, null);
    }

    /**
     * check keyword is null
     *
     * @return true 有关键字；false 没有关键字
     */
    public boolean hasSearchText()
    {
        return searchEdit.hasSearchText();
    }

    /**
     * reset search that switch searchType or select member
     * delete data;
     */
    public void resetSearch()
    {
        // Clears the results and turns off the adapter's empty and footer flags, so the next
        // search starts from an empty list.
        adapter.setItems(null);
        adapter.emptyEnabled = false;
        adapter.footerEnabled = false;

        searchEdit.setSearchText("");
        if (type == TYPE_EMAIL)
        {
            searchEdit.setSearchHint("请输入邮箱");

        }
        else
        {
            searchEdit.setSearchHint("请输入姓名");

        }
    }

    /**
     * clear keyWord
     */
    public void clearSearch()
    {
        searchEdit.clearSearchText();
    }

    /**
     * set searchType
     *
     * @param type type
     */
    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }



    /**
     * set data by searchType
     *
     * @param data data
     * @param type TYPE_NAME/TYPE_EMAIL;
     */
    public void setData(List<ContactPeople> data, int type,boolean hasMoreData)
    {
        // The type here is the argument, not the field. Example: a name search with 20 results and
        // hasMoreData true replaces the list with 20 rows and enables load-more. Any other type
        // appends, so its list grows across calls until resetSearch.
        if (type == TYPE_NAME)
        {
            adapter.setItems(data);
            refreshLayout.setEnableLoadMore(hasMoreData);
        }
        else
        {
            adapter.addItems(data);
        }

        // Either branch ends the load-more spinner; the no-more-data branch marks the end of
        // results.
        if(!hasMoreData)
        {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        else
        {
            refreshLayout.finishLoadMore();
        }

        // The empty view is only shown here, never hidden, when rows exist.
        if (adapter.getDataCount() == 0)
        {
            EmptyViewHelper.showEmptyView(getContext(), adapter);
        }

    }

    public void setLoadMoreListener(com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener onLoadMoreListener){
        refreshLayout.setOnLoadMoreListener(onLoadMoreListener);
    }

    public void setSearchListener(SearchEditText.OnSearchListener listener)
    {
        searchEdit.setSearchListener(listener);
    }

    /**
     * Forwards the self-selection flag to the adapter.
     */
    public void setSelectSelf(boolean selectSelft){
        this.selectSelf = selectSelft;

        adapter.setSelectSelf(this.selectSelf);
    }
}
