/*
 * Lists workflows in two tabs keyed by workflowType, 1 and 4, over one shared adapter and refresh
 * layout, with a tips banner driven by the shared workflow count. loadPage routes type 1 to
 * loadLaunchedWorkflows and type 4 to loadTodoWorkflows; the workflowPage observer replaces the
 * list on page 0 or 1 and appends later pages. Clicking an item records selectedPosition and opens
 * its detail. When the fragment is shown again, loadSelectedItem looks that item up by requestId,
 * the workflowSearchPage observer swaps in the fresh copy or removes it, and reloadSelectedItem
 * re-checks it a second later.
 */
package com.quaneno.oa.biz.oa.biz.workflow;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCount;
import com.quaneno.oa.biz.oa.biz.home.HomeFragment;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.badge.BadgeManager;
import com.quaneno.oa.lib.common.framework.ActionState;
import com.quaneno.oa.lib.common.util.PageUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.router.core.Router;

public class TodoFragment extends ScrollFragment {
    private LinearLayout todoLayout;
    private TextView todoText;
    private LinearLayout copyLayout;
    private TextView copyText;

    private TextView bpmTipsText;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private WorkflowAdapter adapter;
    /**
     * Selected tab, 1 or 4; selectTab ignores any other value, and loadPage loads nothing for one.
     */
    private int workflowType = 0;

    /**
     * Adapter position of the last clicked item, or -1 when no lookup is pending; it is reset
     * after each lookup result and on event code 17.
     */
    private int selectedPosition = -1;

    /**
     * Second check on the item just refreshed by the search observer. It must run while
     * selectedPosition still points at that item, because the item is read here at once and only
     * the request is delayed.
     */
    private void reloadSelectedItem() {
        final Workflow sourceBean = adapter.getItem(selectedPosition);
        if (sourceBean == null) {
            return;
        }

        final String sourceRequestId = sourceBean.requestId;
        // The request waits 1000 ms on the refresh layout's handler. Its callback may arrive off
        // the main thread, so the list work is posted back to the main thread.
        refreshLayout.postDelayed(() -> getViewModel().loadWorkflowsThen(sourceRequestId, getWorkflowTypeCode(), sourceBean.sysId, (requestId, workflowType, page) -> {
            MainThreads.postToMainThread(() -> {
                // A result for a tab the user has since left is dropped, compared by type code.
                // For example, a request sent as "2" is ignored once the type 4 tab, whose code is
                // "4", is selected.
                if (!workflowType.equals(getWorkflowTypeCode())) {
                    return;
                }

                if (!isAdded()) {
                    return;
                }

                // an item that no longer comes back for this tab is dropped from the list
                boolean reloadSuccess = page != null && page.data != null && page.data.size() > 0;
                // The item is found again by requestId rather than by its old position, because
                // the list may have changed in the meantime; if it is already gone, nothing
                // happens.
                if (adapter.getItems() != null && !reloadSuccess) {
                    int removedPos = -1;
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        if (sourceRequestId.equals(adapter.getItems().get(i).requestId)) {
                            removedPos = i;
                            break;
                        }
                    }

                    if (removedPos == -1) {
                        return;
                    }

                    // The item is removed from the backing list and through the adapter, so the
                    // row disappears.
                    adapter.getItems().remove(removedPos);
                    adapter.removeItemAt(removedPos);
                    // Only tab 1 lowers the badge count, by one for each removed item.
                    if (this.workflowType == 1) {
                        BadgeManager.getInstance().changeCount(context, -1);
                    }
                }
            });
        }), 1000);
    }

    private void loadSelectedItem() {
        // With no clicked item to look up, showing the fragment triggers a full refresh instead.
        if (selectedPosition == -1) {
            refreshLayout.autoRefresh();
            return;
        }

        final Workflow sourceBean = adapter.getItem(selectedPosition);
        if (sourceBean == null) {
            return;
        }

        // The search uses the item's requestId as the keyword, together with the current type code
        // and the item's sysId.
        getViewModel().searchWorkflowsByKeyword(sourceBean.requestId, getWorkflowTypeCode(), sourceBean.sysId);
    }

    /**
     * Maps the tab to the code sent with searches: 4 gives "4", 1 gives "2", and anything else
     * gives an empty string.
     */
    private String getWorkflowTypeCode() {
        switch (workflowType) {
            case 4:
                return "4";
            case 1:
                return "2";
            default:
                return "";
        }
    }

    private void readArguments() {
        Bundle b = getArguments();
        if (b == null) {
            return;
        }

        // Defaults to 0 when the key is absent, and that value selects no tab.
        workflowType = b.getInt("key_workflow_type", 0);
    }

    private void initTabs() {
        // Highlights the starting tab without loading; the first load comes from initData.
        selectTab(workflowType);

        todoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);

                // 切换tab后，workflowType 发生变化
                adapter.setTabType(workflowType);
                adapter.setEmptyEnabled(false);
                adapter.clear();
                // The new tab loads page 1 with the loading view shown, and the empty view comes
                // back once the workflowPage observer gets a result.
                reloadCurrentTab();
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);

                // 切换tab后，workflowType 发生变化
                adapter.setTabType(workflowType);
                adapter.setEmptyEnabled(false);
                adapter.clear();
                reloadCurrentTab();
            }
        });
    }

    @Override
    protected void initViews(View view) {
        bpmTipsText = view.findViewById(R.id.tv_bpm_todo_tips);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        recyclerView = view.findViewById(R.id.rv_workflow);
        todoLayout = view.findViewById(R.id.layout_todo);
        copyLayout = view.findViewById(R.id.layout_copy);
        todoText = view.findViewById(R.id.tv_todo);
        copyText = view.findViewById(R.id.tv_copy);

        initRefresh();
        initList();
        initTabs();

        // The count is stored on HomeFragment so updateTodoTips can read it from there.
        getViewModel().workflowCount.observe(this, new Observer<WorkflowCount>() {
            @Override
            public void onChanged(WorkflowCount count) {
                HomeFragment.Companion.setWorkflowCount(count);
                updateTodoTips();
            }
        });

        getViewModel().workflowPage.observe(this, new Observer<PageWrapper<Workflow>>() {
            @Override
            public void onChanged(PageWrapper<Workflow> page) {
                // This observer serves both tabs. Switching tabs clears the list first, so pages
                // for the new tab start from an empty list.
                refreshLayout.finishRefresh();
                adapter.setEmptyEnabled(true);
                if (page == null || page.data == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }

                if (recyclerView.getVisibility() == View.GONE) {
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Pages 0 and 1 replace the list, re-enable load-more (which starts off) and clear
                // any earlier no-more-data state.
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

        getViewModel().workflowSearchPage.observe(this, new Observer<PageWrapper<Workflow>>() {
            @Override
            public void onChanged(PageWrapper<Workflow> page) {
                // Drops stale lookups: no pending click, or a position past the end, such as
                // position 5 after a refresh left 3 items.
                if (adapter.getItems() == null || selectedPosition == -1 || selectedPosition >= adapter.getItems().size()) {
                    selectedPosition = -1;
                    return;
                }

                // The old copy is taken out of the backing list first. An empty result means the
                // item no longer belongs here, so its row is removed too and tab 1 lowers the
                // badge by one.
                adapter.getItems().remove(selectedPosition);
                if (page == null || page.data == null || page.data.size() == 0) {
                    adapter.removeItemAt(selectedPosition);
                    if (workflowType == 1) {
                        BadgeManager.getInstance().changeCount(context, -1);
                    }

                    selectedPosition = -1;
                    return;
                }

                // Otherwise the first search result goes back in at the same index, and that row
                // is redrawn.
                adapter.getItems().add(selectedPosition, page.data.get(0));
                adapter.notifyItemChangedAt(selectedPosition);

                // This call must come before selectedPosition is reset, because it reads the item
                // at that position right away.
                reloadSelectedItem();

                selectedPosition = -1;
            }
        });
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WorkflowAdapter(getContext(), workflowType);
        adapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Workflow data = adapter.getItem(position);
                if (data == null) {
                    return;
                }

                // The position is kept so the item can be looked up again when the fragment is
                // next shown.
                selectedPosition = position;

                WorkflowDetailLauncher.open(data, context);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initRefresh() {
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refresh) {
                loadPage(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refresh) {
                // The next page is one past the last page stored in workflowPage, or page 1 if
                // none has arrived yet; that stored value is shared by both tabs.
                PageWrapper<Workflow> page = getViewModel().workflowPage.getValue();
                int pageNo = 1;
                if (page != null) {
                    pageNo = page.pageNo + 1;
                }
                loadPage(pageNo);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oa_fragment_workflow_todo;
    }

    @Override
    public WorkflowViewModel getViewModel() {
        return ViewModelProviders.of(this).get(WorkflowViewModel.class);
    }

    private void loadPage(int page) {
        switch (workflowType) {
            case 1:
                // For type 1, loadLaunchedWorkflows receives 1 as its first argument along with
                // the page.
                getViewModel().loadLaunchedWorkflows(1, page);
                break;
            case 4:
                getViewModel().loadTodoWorkflows(page);
                break;
        }
    }

    /**
     * Only 1 and 4 change the highlight and workflowType; any other value leaves both as they
     * were.
     */
    private void selectTab(int workflowType) {
        if (workflowType == 1) {
            todoLayout.setSelected(true);
            copyLayout.setSelected(false);

            todoText.getPaint().setFakeBoldText(true);
            copyText.getPaint().setFakeBoldText(false);
            this.workflowType = workflowType;
        } else if (workflowType == 4) {
            todoLayout.setSelected(false);
            copyLayout.setSelected(true);

            todoText.getPaint().setFakeBoldText(false);
            copyText.getPaint().setFakeBoldText(true);
            this.workflowType = workflowType;
        }
    }

    @Override
    public void onFirstUserVisible() {
        super.onFirstUserVisible();
        updateTodoTips();

        // On first show selectedPosition is normally -1, so this starts a refresh of the current
        // tab.
        loadSelectedItem();

        // The count is loaded on every show, first or later, which refreshes the tips banner
        // through the workflowCount observer.
        getViewModel().loadWorkflowCount();
    }

    @Override
    public void onUserVisible() {
        super.onUserVisible();

        loadSelectedItem();

        getViewModel().loadWorkflowCount();
    }

    private void reloadCurrentTab() {
        showDefaultLoading();
        switch (workflowType) {
            case 1:
                // Tab 1 also reloads the workflow count when selected; tab 4 does not.
                getViewModel().loadLaunchedWorkflows(1, 1);
                getViewModel().loadWorkflowCount();
                break;
            case 4:
                getViewModel().loadTodoWorkflows(1);
                break;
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

    @Override
    public void loadData() {
        // loadData refreshes only the count, not the list.
        getViewModel().loadWorkflowCount();
    }

    private void updateTodoTips() {
        // The banner is hidden when no count has arrived yet or when kgTodoCount is zero or less.
        if (HomeFragment.Companion.getWorkflowCount() == null || HomeFragment.Companion.getWorkflowCount().kgTodoCount <= 0) {
            bpmTipsText.setVisibility(View.GONE);
            return;
        }

        bpmTipsText.setVisibility(View.VISIBLE);
        bpmTipsText.setText(String.format(getString(R.string.oa_bpm_todo_tips), HomeFragment.Companion.getWorkflowCount().kgTodoCount));
        bpmTipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump URL is read from the stored count at click time, not when the listener
                // is set.
                Router.open(getContext(), HomeFragment.Companion.getWorkflowCount().kgAppJumpUrl);
            }
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved so a recreated fragment returns to the same tab instead of rereading its
        // arguments.
        outState.putInt("workflowType", workflowType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@Nullable View view, @Nullable Bundle savedInstanceState) {
        // Saved state takes precedence over arguments, and either way workflowType is set before
        // the superclass call runs.
        if (savedInstanceState != null) {
            workflowType = savedInstanceState.getInt("workflowType");
        } else {
            readArguments();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initData() {
        // Initial load of page 1 for the starting tab.
        loadPage(1);
    }

    @Override
    public void onEvent(ActionState actionState) {
        super.onEvent(actionState);

        switch (actionState.getCode()) {
            case 15:
                showDefaultLoading();
                break;
            case 16:
                hideLoading();
                break;
            // Besides stopping both spinners and re-enabling the empty view, code 17 also cancels
            // any pending item lookup.
            case 17:
                hideLoading();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                selectedPosition = -1;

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
