/*
 * Shows contacts in a popup list with a load-more footer, sized to fill the screen below an anchor
 * view. The caller passes the first page to setContacts and later pages to addContacts, and each
 * of these calls also ends the footer's loading state. Load-more requests reach the listener given
 * to setRefreshListener. Item clicks and row lookups go through the inner EmailContactAdapter.
 */
package com.quaneno.oa.biz.oa.biz.email.contact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.util.StatusBarHelper;

import java.util.List;

public class EmailContactPopupWindow extends PopupWindow {
    RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;

    EmailContactAdapter adapter;
    Context context;

    public EmailContactPopupWindow(Context context) {
        super(context);

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_email_contact, null);
        setContentView(view);
        // A background drawable is set so that the outside-touch setting below can close the
        // window when the user taps outside it.
        setBackgroundDrawable(new ColorDrawable(0));

        initViews(view);

        setOutsideTouchable(true);
    }

    /**
     * Pull-to-refresh is off and only the footer pages the list. Auto-load is off, so paging is
     * not started just by reaching the end. Loading more is allowed even when the rows do not fill
     * the popup, and after no-more-data the footer stays under the last row.
     */
    private void initRefreshLayout() {
        ClassicsFooter footer = new ClassicsFooter(context);
        refreshLayout.setRefreshFooter(footer);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_contact);

        initRefreshLayout();

        adapter = new EmailContactAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .setMargin(context.getResources().getDimensionPixelSize(R.dimen.dp20), 0)
                .setColorRes(R.color.oa_divider)
                .setSize(context.getResources().getDimensionPixelSize(R.dimen.common_divider))
                .build());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void dismiss() {
        // Any open footer is closed before the window itself is dismissed.
        refreshLayout.closeHeaderOrFooter();
        super.dismiss();
    }

    /**
     * The context must be an Activity, because it is cast to read the visible frame and the status
     * bar height. The height is the frame height plus the status bar height, minus the anchor's
     * bottom in window coordinates. For example, an 1800 px frame, a 60 px status bar and an
     * anchor at y 200 that is 100 px tall give 1860 - 300 = 1560 px. The popup opens one dp below
     * the anchor, and the list is scrolled back to its first row.
     */
    public void showAsDropDown2(View anchor) {
        Rect r = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int height = r.height() + StatusBarHelper.getStatusBarHeight(((Activity) context));

        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);

        // Fill the remaining screen space below the anchor
        setHeight(height - (loc[1] + anchor.getHeight()));
        showAsDropDown(anchor, 0, context.getResources().getDimensionPixelSize(R.dimen.dp1));

        recyclerView.scrollToPosition(0);
    }

    public void addContacts(List<ContactPeople> contacts, boolean noMore) {
        adapter.addItems(contacts);
        finishLoading(noMore);
    }

    public void setContacts(List<ContactPeople> contacts, boolean noMore) {
        adapter.setItems(contacts);
        finishLoading(noMore);
    }

    public void setRefreshListener(OnLoadMoreListener l) {
        refreshLayout.setOnLoadMoreListener(l);
    }

    /**
     * With noMore set, the footer switches to its no-more-data state. Otherwise it only finishes
     * the current load, so another load can be triggered.
     */
    public void finishLoading(boolean noMore) {
        if (noMore) {
            refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    public void setOnItemClickListener(BaseSmartRecycleAdapter.OnItemClickListener l) {
        adapter.setOnItemClickListener(l);
    }

    public ContactPeople getContact(int position) {
        return adapter.getItem(position);
    }
}
