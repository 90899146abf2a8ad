/*
 * Shows workflow copies in two tabs, received and sent, over one shared list, refresh layout and
 * adapter. A tab click records the choice in receivedSelected, clears the list and loads page 1
 * through WorkflowViewModel. Each of the two page LiveData observers acts only while its own tab
 * is selected, so a late result for the other tab is dropped. Pages 0 and 1 replace the list and
 * later pages append, with pageNo tracking the last page received so load-more can ask for the
 * next one. Tapping a received, unread item opens its detail, marks it read locally and asks the
 * view model to record the read.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.ActionState;
import com.quaneno.oa.lib.common.util.PageUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;
import com.quaneno.oa.lib.protocol.bus.EventBus;

public class CopyFragment extends ScrollFragment {
    private LinearLayout receivedLayout;
    private TextView receivedText;
    private LinearLayout sendLayout;
    private TextView sendText;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private CopyAdapter adapter;

    /**
     * The fragment starts on the received tab; selectTab keeps this flag and the tab highlighting
     * in step.
     */
    private boolean receivedSelected = true;
    /**
     * Last page number delivered for the current tab; load-more requests pageNo + 1.
     */
    private int pageNo = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.oa_fragment_workflow_copy;
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_copy);
        refreshLayout = view.findViewById(R.id.srl_refresh);

        receivedLayout =  view.findViewById(R.id.layout_received);
        receivedText = view.findViewById(R.id.tv_received);
        sendLayout =  view.findViewById(R.id.layout_send);
        sendText = view.findViewById(R.id.tv_send);

        // Listeners and the adapter are set up before the observers below, because those observers
        // use adapter and refreshLayout as soon as a value arrives.
        bindEvents();

        // A finished read action only posts to the unread-count channel; the row itself was
        // already updated when the item was tapped.
        getViewModel().actionResult.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean action) {
                EventBus.get("event_copy_distribute_unread_count").postValue("");
            }
        });
        
        getViewModel().copyReadPage.observe(this, new Observer<PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onChanged(PageWrapper<WorkflowCopyBean> page) {
                // Received results are ignored while the sent tab is showing.
                if (!receivedSelected) {
                    return;
                }
                // Every result for the selected tab first ends the refresh and re-enables the
                // empty view, which tab switching turned off while loading.
                refreshLayout.finishRefresh();
                adapter.setEmptyEnabled(true);
                // Each received-tab result also posts to the unread-count channel.
                EventBus.get("event_copy_distribute_unread_count").postValue("");

                // A missing page or data list still ends the load-more spinner but leaves the
                // current items untouched.
                if (page == null || page.data == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }

                // Example: after page 2 arrives, pageNo is 2, so the next pull-up loads page 3.
                pageNo = page.pageNo;
                // Both 0 and 1 count as the first page. The list is replaced, load-more is turned
                // on again (initRefresh starts with it off), and any earlier no-more-data state is
                // cleared.
                if (page.pageNo == 1 || page.pageNo == 0) {
                    adapter.setItems(page.data);
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.resetNoMoreData();
                } else {
                    adapter.addItems(page.data);
                }

                // PageUtils decides from the page number, page size and total size whether this
                // was the last page. If it was, the footer stays in its no-more-data state until a
                // first page resets it.
                if (PageUtils.isThresholdReached(page.pageNo, page.pageSize, page.totalSize)) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

        // Mirrors the received observer for the sent tab, except that it does not post to the
        // unread-count channel.
        getViewModel().copyPage.observe(this, new Observer<PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onChanged(PageWrapper<WorkflowCopyBean> page) {
                if (receivedSelected) {
                    return;
                }
                refreshLayout.finishRefresh();
                adapter.setEmptyEnabled(true);

                if (page == null || page.data == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }

                pageNo = page.pageNo;
                if (page.pageNo == 1 || page.pageNo == 0) {
                    adapter.setItems(page.data);
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.resetNoMoreData();
                } else {
                    adapter.addItems(page.data);
                }

                if (PageUtils.isThresholdReached(page.pageNo, page.pageSize, page.totalSize)) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();

        // On first show the list loads through the refresh header, which calls onRefresh for the
        // selected tab.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        // Any arguments set on the fragment trigger one scroll to the top and one refresh when it
        // is shown.
        if (getArguments() != null) {
            this.setArguments(null); // 防止数据重刷新数据
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        recyclerView.scrollToPosition(0);
        refreshLayout.autoRefresh();
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * Both loaders go through getViewModel, so their results land in the LiveData observed in
     * initViews.
     */
    private void loadReceivedPage(int pageNo) {
        getViewModel().loadReadCopies(pageNo);
    }

    private void loadSentPage(int pageNo) {
        getViewModel().loadCopyWorkflows(pageNo);
    }

    private void bindEvents() {
        initRefresh();
        initList();

        // The received tab is highlighted at setup without loading anything; the first load comes
        // from onFirstUserVisible.
        selectTab(true);
        receivedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);

                // The empty view is disabled and the list cleared before the new request. This
                // keeps the previous tab's rows, and an empty placeholder, from showing while page
                // 1 loads.
                adapter.setEmptyEnabled(false);
                adapter.clear();
                showDefaultLoading();
                loadReceivedPage(1);
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);

                adapter.setEmptyEnabled(false);
                adapter.clear();
                showDefaultLoading();
                loadSentPage(1);
            }
        });
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CopyAdapter(getContext());
        adapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WorkflowCopyBean bean = adapter.getItem(position);
                if (bean == null) {
                    return;
                }

                // The detail opens in WebActivity with the SSO login URL and a go-page URL built
                // from the item's goPage.
                WebActivity.Companion.startWithParams(context, getResources().getString(R.string.oa_workflow_detail),
                        OaApi.buildUrl("/login/acmeloginsso.jsp"), OaApi.buildGoPageUrl(bean.goPage));
                // Items already read, or sent by the signed-in user, need no read action.
                if (bean.isRead || UserCache.getInstance().getUserInfo().id.equals(String.valueOf(bean.sendUserId))) {
                    return;
                }

                // The item is marked read and its row redrawn at once, so it dims before the
                // server call completes.
                bean.isRead = true;
                adapter.notifyItemChangedAt(position);
                getViewModel().requestAction(bean.id);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until a first page arrives. Auto load-more is off, so further pages
        // load only when the user pulls up.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Load-more is allowed even when the rows don't fill the screen, so a short first page can
        // still be extended.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                if (receivedSelected) {
                    loadReceivedPage(1);
                } else {
                    loadSentPage(1);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // Load-more continues the selected tab from the last page it received.
                if (receivedSelected) {
                    loadReceivedPage(pageNo+1);
                } else {
                    loadSentPage(pageNo+1);
                }
            }
        });
    }

    @Override
    public WorkflowViewModel getViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so repeated calls
        // share one instance and its LiveData.
        return ViewModelProviders.of(this).get(WorkflowViewModel.class);
    }

    /**
     * Updates the selection state, the bold text and receivedSelected together; it does not load
     * or clear anything.
     */
    private void selectTab(boolean received) {
        if (received) {
            receivedLayout.setSelected(true);
            sendLayout.setSelected(false);

            receivedText.getPaint().setFakeBoldText(true);
            sendText.getPaint().setFakeBoldText(false);
            receivedSelected = true;
        } else {
            receivedLayout.setSelected(false);
            sendLayout.setSelected(true);

            receivedText.getPaint().setFakeBoldText(false);
            sendText.getPaint().setFakeBoldText(true);
            receivedSelected = false;
        }
    }

    @Override
    public void onEvent(ActionState actionState) {
        super.onEvent(actionState);

        // Code 15 shows the loading view and 16 hides it. Code 17 also stops both spinners and
        // re-enables and redraws the empty view, so an empty list can show its placeholder after a
        // tab switch turned it off.
        switch (actionState.getCode()) {
            case 15:
                showDefaultLoading();
                break;
            case 16:
                hideLoading();
                break;
            case 17:
                hideLoading();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                adapter.setEmptyEnabled(true);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean isPageTracked() {
        return false;
    }
}
