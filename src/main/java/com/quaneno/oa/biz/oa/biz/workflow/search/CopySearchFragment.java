/*
 * Searches workflow copies by keyword and shows paged results with a result count. Each non-empty
 * string posted on the `"search"` `EventBus` channel becomes the keyword and loads page 1 through
 * `WorkflowViewModel.loadCopies`; pulling up loads the next page with the same keyword. Results
 * come back through `copySearchPage`: page 0 or 1 replaces the list and turns on load-more, later
 * pages are appended, and `PageUtils` decides when no more data remains. Tapping a copy opens its
 * detail page through the SSO login URL. If the copy is unread and was sent by someone else, it is
 * also marked read, both locally and through the view model. `ActionState` codes from the view
 * model show or hide the loading indicator.
 */
package com.quaneno.oa.biz.oa.biz.workflow.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.WorkflowCopyBean;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.biz.workflow.CopyAdapter;
import com.quaneno.oa.biz.oa.biz.workflow.ScrollFragment;
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowViewModel;
import com.quaneno.oa.biz.oa.user.UserCache;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.ActionState;
import com.quaneno.oa.lib.common.util.PageUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.web.WebActivity;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;
import com.quaneno.oa.lib.protocol.bus.EventBus;

public class CopySearchFragment extends ScrollFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TextView resultCountView;
    /**
     * Number of the last page shown; it is taken from each response, so load-more always asks for
     * the page after the one actually received.
     */
    private int pageNo = 1;
    /**
     * Kept so that load-more pages use the same query as the first page.
     */
    private String keyword = "";

    private CopyAdapter adapter;

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CopyAdapter(getContext());
        adapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // The item is re-read at click time, so a null (for example, a stale position) is
                // ignored.
                WorkflowCopyBean bean = (WorkflowCopyBean) adapter.getItem(pos);
                if (bean == null) {
                    return;
                }
                WebActivity.Companion.startWithParams(
                        context,
                        getResources().getString(R.string.oa_workflow_detail),
                        OaApi.buildUrl("/login/geelyloginsso.jsp"),
                        OaApi.buildGoPageUrl(bean.goPage));
                // Copies sent by the current user are not marked as read.
                if (!bean.isRead && !UserCache.getInstance().getUserInfo().id.equals(String.valueOf(bean.sendUserId))) {
                    // The row is marked read and redrawn before the request is sent, so the unread
                    // state disappears immediately without waiting for the server.
                    bean.isRead = true;
                    adapter.notifyItemChangedAt(pos);
                    getViewModel().requestAction(bean.id);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupRefreshLayout() {
        // Pull-to-refresh stays off, and load-more stays off until the first page of a search
        // arrives and turns it on.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);

        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Lets the footer load more even when the first page does not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the page after the last one received, using the current keyword.
                loadPage(pageNo + 1);
            }
        });
    }

    private void setupViews() {
        setupRefreshLayout();
        setupRecyclerView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oa_fragment_workflow_copy_search;
    }

    private void updateEmptyView() {
        // The count line is shown only when there are items, so it never sits above an empty list.
        if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
            resultCountView.setVisibility(View.GONE);
        } else {
            resultCountView.setVisibility(View.VISIBLE);
        }
    }

    private void loadPage(int pageNo) {
        getViewModel().loadCopies(keyword, pageNo);
    }

    @Override
    protected void initViews(View root) {
        recyclerView = root.findViewById(R.id.rv_copy);
        refreshLayout = root.findViewById(R.id.srl_refresh);
        resultCountView = root.findViewById(R.id.tv_result_count);
        setupViews();

        EventBus.with("search", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Empty search text is ignored, leaving the previous results on screen.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                keyword = s;
                // A new keyword always starts again from page 1, which later replaces the list
                // instead of appending.
                loadPage(1);
            }
        });

        getViewModel().copySearchPage.observe(this, new Observer<PageWrapper<WorkflowCopyBean>>() {
            @Override
            public void onChanged(PageWrapper<WorkflowCopyBean> pageWrapper) {
                // The empty view is enabled only once a response arrives, so no empty placeholder
                // shows before the first search.
                adapter.setEmptyEnabled(true);
                // A null response shows a count of 0 and stops the footer spinner, but keeps the
                // items already listed.
                if (pageWrapper == null || pageWrapper.data == null) {
                    resultCountView.setText(getResources().getString(R.string.oa_search_result_count, 0));
                    refreshLayout.finishLoadMore();
                } else {
                    resultCountView.setText(getResources().getString(R.string.oa_search_result_count, pageWrapper.totalSize));
                    // Page 0 and page 1 are both treated as a first page. This resets paging and
                    // the no-more-data state, so a new search can load more again after an earlier
                    // one ran out.
                    if (pageWrapper.pageNo == 1 || pageWrapper.pageNo == 0) {
                        pageNo = 1;
                        adapter.setItems(pageWrapper.data);
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.resetNoMoreData();
                    } else {
                        pageNo = pageWrapper.pageNo;
                        adapter.addItems(pageWrapper.data);
                    }
                    // `PageUtils` decides from page number, page size and total whether the last
                    // page has arrived; if it has, the footer shows no-more-data instead of
                    // offering another load.
                    if (PageUtils.isThresholdReached(pageWrapper.pageNo, pageWrapper.pageSize, pageWrapper.totalSize)) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                updateEmptyView();
            }

        });

    }

    @Override
    public WorkflowViewModel getViewModel() {
        // `ViewModelProviders` returns the same fragment-scoped instance on every call, so the
        // observers, page loads and read requests all share one view model.
        return ViewModelProviders.of(this).get(WorkflowViewModel.class);
    }

    @Override
    public void onEvent(ActionState event) {
        super.onEvent(event);
        // Codes 15 and 16 only show or hide the loader. Code 17 also stops the footer spinner,
        // enables the empty view and redraws the list, so an empty result can be displayed.
        switch (event.getCode()) {
            case 16:
                hideLoading();
                break;
            case 15:
                showDefaultLoading();
                break;
            case 17:
                hideLoading();
                refreshLayout.finishLoadMore();
                updateEmptyView();
                adapter.setEmptyEnabled(true);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void scrollToTop() {
        // Jumps to the first item without animation.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void scrollToTopAndRefresh() {

    }
}
