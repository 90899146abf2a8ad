package com.quaneno.oa.biz.oa.biz.todo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.biz.oa.api.bean.TodoCard;
import com.quaneno.oa.biz.oa.api.bean.TodoItem;
import com.quaneno.oa.biz.oa.utils.PinyinInitials;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.api.RefreshLayout;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter;
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.PageUtils;
import com.quaneno.oa.lib.core.storage.MainThreads;
import com.quaneno.oa.lib.protocol.router.core.Router;
import com.lihang.ShadowLayout;

public class CardView extends FrameLayout {

    private TextView letterView;
    private TextView titleView;
    private TextView moreView;
    private ImageView moreBgView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView todoRecycler;
    private TextView msgDotView;
    private LinearLayout headerLayout;
    private LinearLayout cardBodyLayout;
    /**
     * Package-visible; created in setupList, and its view type must be set before items reach it.
     */
    TodoItemAdapter itemAdapter;
    /**
     * Null until setData; loadPage does nothing while it is null.
     */
    private TodoCard todoCard;
    /**
     * Last page number applied from a response, starting at 1; the load-more listener requests
     * pageIndex + 1.
     */
    private int pageIndex = 1;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the layout to this view; bindViews must come after it because it looks up
        // children of that layout.
        LayoutInflater.from(getContext())
                .inflate(R.layout.oa_layout_todo_card, this, true);
        bindViews();
        // The font is read from assets on every construction and applied only to the letter view.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fontzipMin.ttf");
        letterView.setTypeface(typeface);
    }

    public void refresh() {
        loadPage(1);
    }

    public TodoCard getTodoCard() {
        return todoCard;
    }

    /**
     * A null card is stored and the method returns, leaving the previous header and list on
     * screen.
     */
    public void setData(TodoCard todoCard) {
        this.todoCard = todoCard;
        if (this.todoCard == null) {
            return;
        }

        if (!TextUtils.isEmpty(this.todoCard.typeName)) {
            // Takes the first character of typeName, maps it through PinyinInitials and uppercases
            // the result; an empty or null name keeps the old letter.
            letterView.setText(PinyinInitials.getInstance().getInitial(String.valueOf(this.todoCard.typeName.charAt(0))).toUpperCase());
        }
        titleView.setText(this.todoCard.typeName);
        // Reset before setList, which may overwrite it with the embedded page's pageNo.
        pageIndex = 1;
        applyColors(todoCard);
        // A card with no embedded data shows no badge, since 0 hides it.
        updateMsgDot(todoCard.data == null ? 0 : todoCard.data.totalSize);
        setList(todoCard);
    }

    /**
     * The parameter shadows the field; the field only changes when a response is applied in
     * onPageLoaded.
     */
    private void loadPage(int pageIndex) {
        if (null == todoCard) return;

        OaApi.getInstance()
                .listTodoPage(todoCard.type, pageIndex,
                        new JsonResponseCallback<DefaultResponse<PageWrapper<TodoItem>>, PageWrapper<TodoItem>>() {
                            @Override
                            public void onError(final int code, final String message) {
                                // Both callbacks post to the main thread before touching any
                                // views.
                                MainThreads.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = getContext();
                                        // Views are touched only when hosted by an Activity that
                                        // is not finishing; with any other context the result is
                                        // dropped and the indicators are left running.
                                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadMore();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(final PageWrapper<TodoItem> page) {
                                MainThreads.postToMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = getContext();
                                        if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                            onPageLoaded(page);
                                        }
                                    }
                                });
                            }
                        });
    }

    private void setupRefresh() {
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off until onPageLoaded applies a first page.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-down always requests page 1, which replaces the list in onPageLoaded.
                loadPage(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadPage(pageIndex + 1);
            }
        });
    }

    private void setupList() {
        itemAdapter = new TodoItemAdapter(getContext());
        itemAdapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tap opens that item's urlApp through Router.
                Router.open(getContext(), itemAdapter.getItem(position).urlApp);
            }
        });
        itemAdapter.setEmptyLayout(R.layout.oa_layout_todo_empty_text);
        itemAdapter.setEmptyEnabled(true);
        todoRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        todoRecycler.setAdapter(itemAdapter);
        // White divider with 15dp margins on both sides.
        todoRecycler.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext())
                .color(Color.parseColor("#ffffff"))
                .margin(getResources().getDimensionPixelSize(R.dimen.dp15),
                        getResources().getDimensionPixelSize(R.dimen.dp15))
                .build());
    }

    private void setList(TodoCard card) {
        // Set before onPageLoaded so rows built for these items use the layout for card.cardType.
        itemAdapter.setViewType(card.cardType);
        onPageLoaded(card.data);
    }

    private void onPageLoaded(PageWrapper<TodoItem> page) {
        if (page != null) {
            updateMsgDot(page.totalSize);
            // Badge and refresh state follow the server's totals on every loaded page.
            PageUtils.updateRefreshState(refreshLayout, page.pageNo, page.pageSize, page.totalSize);
            pageIndex = page.pageNo;
            // Page 0 or 1 replaces the items and turns load-more on; higher pages append. Example:
            // pageNo 2 after page 1 appends, and the next load-more asks for page 3.
            if (pageIndex == 0 || pageIndex == 1) {
                itemAdapter.setItems(page.data);
                refreshLayout.setEnableLoadMore(true);
            } else {
                itemAdapter.addItems(page.data);
            }
        } else {
            // A null page only stops both indicators.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
        }
    }

    private void bindViews() {
        ShadowLayout mShadowLayout = (ShadowLayout) findViewById(R.id.sl_card);
        cardBodyLayout = (LinearLayout) findViewById(R.id.ll_card);
        letterView = (TextView) findViewById(R.id.tv_letter);
        titleView = (TextView) findViewById(R.id.tv_title);
        moreView = (TextView) findViewById(R.id.tv_more);
        moreBgView = (ImageView) findViewById(R.id.iv_more_bg);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.srl_refresh);
        todoRecycler = (RecyclerView) findViewById(R.id.rv_todo);
        msgDotView = (TextView) findViewById(R.id.tv_msg_dot);
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        setupRefresh();
        setupList();
    }

    private void applyColors(final TodoCard card) {
        GradientDrawable bodyBg = new GradientDrawable();//创建drawable
        // The body is a top-to-bottom gradient from startColor to endColor; the list uses
        // contentColor, and the "more" background uses startColor with a larger corner radius.
        bodyBg.setColors(new int[]{CommonUtils.parseThemeColor(card.startColor),
                CommonUtils.parseThemeColor(card.endColor)});
        bodyBg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp16));
        bodyBg.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        cardBodyLayout.setBackground(bodyBg);

        GradientDrawable listBg = new GradientDrawable();//创建drawable
        listBg.setColor(CommonUtils.parseThemeColor(card.contentColor));
        listBg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp16));
        refreshLayout.setBackground(listBg);

        GradientDrawable moreBg = new GradientDrawable();//创建drawable
        moreBg.setColor(CommonUtils.parseThemeColor(card.startColor));
        moreBg.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.dp100));
        moreBgView.setBackground(moreBg);

        // The listener is replaced on each setData, so it opens the latest card's jumpUrlApp.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.open(getContext(), card.jumpUrlApp);
            }
        });
    }

    private void updateMsgDot(int totalSize) {
        // Examples: 7 shows "7" on the single-digit background with no padding; 42 shows "42" with
        // 5dp side padding on the wider background; 150 shows "99+" on the wider background. 0 or
        // less hides the badge.
        if (totalSize > 0) {
            msgDotView.setVisibility(VISIBLE);
            if (totalSize > 99) {
                msgDotView.setText("99+");
            } else {
                msgDotView.setText(String.valueOf(totalSize));
            }

            if (totalSize < 10) {
                msgDotView.setPadding(0, 0, 0, 0);
                msgDotView.setBackgroundResource(R.drawable.oa_msg_dot_1);
            } else {
                final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                msgDotView.setPadding(padding, 0, padding, 0);
                msgDotView.setBackgroundResource(R.drawable.oa_msg_dot_2);
            }
        } else {
            msgDotView.setVisibility(GONE);
        }
    }

    public void setHeaderClickListener(OnClickListener headerClickListener) {
        // Works as soon as the constructor returns, because bindViews has already set
        // headerLayout.
        headerLayout.setOnClickListener(headerClickListener);
    }
}
