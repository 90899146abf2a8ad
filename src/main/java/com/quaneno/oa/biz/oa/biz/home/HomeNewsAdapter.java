/*
 * Shows news grouped into sections. Each section is a header with the group name and a "more"
 * link, followed by that group's news rows, and no section has a footer. Counts come from the
 * NewsGroup list set in the constructor or in setNewsGroups, and a null list, group or news list
 * counts as zero items. The RecyclerView's context is captured on attach and cleared on detach.
 * The create and bind methods read that context for inflating, colors and image loading, so they
 * depend on the adapter being attached.
 */
package com.quaneno.oa.biz.oa.biz.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.NewsGroup;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.biz.news.NewsRouter;
import com.quaneno.oa.biz.oa.widget.section.SectionedRecyclerViewAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;
import com.quaneno.oa.lib.protocol.bus.EventBus;

import java.util.Date;
import java.util.List;

public class HomeNewsAdapter extends SectionedRecyclerViewAdapter<BaseTypeViewHolder, BaseTypeViewHolder, RecyclerView.ViewHolder> {
    private Context context;
    private List<NewsGroup> newsGroups;

    public HomeNewsAdapter(List<NewsGroup> newsGroups) {
        this.newsGroups = newsGroups;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.context = null;
    }

    @Override
    protected BaseTypeViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_home_news_header, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    /**
     * The list is kept by reference, and every row is redrawn.
     */
    public void setNewsGroups(List<NewsGroup> newsGroups) {
        this.newsGroups = newsGroups;
        notifyDataSetChanged();
    }

    @Override
    protected int getSectionCount() {
        if (newsGroups == null) {
            return 0;
        }
        return newsGroups.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    @Override
    protected int getItemCountForSection(int section) {
        if (newsGroups == null) {
            return 0;
        }
        if (newsGroups.get(section) == null) {
            return 0;
        }
        if (newsGroups.get(section).news == null) {
            return 0;
        }
        return newsGroups.get(section).news.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected BaseTypeViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_news_photo, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(BaseTypeViewHolder holder, final int section) {
        View divider = holder.getView(R.id.oa_news_divider);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        LinearLayout tvMore = (LinearLayout) holder.getView(R.id.ll_more);

        // The divider above a header is hidden only for the first section. It therefore separates
        // groups but never appears at the top of the list.
        if (section == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        final NewsGroup group = newsGroups.get(section);
        tvTitle.setText(group.name);

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping "more" posts the group's column id on the event_news_column_switch bus
                // channel. The header itself opens nothing.
                EventBus.get("event_news_column_switch").postValue(group.columnId);
            }
        });
    }

    @Override
    protected void onBindItemViewHolder(BaseTypeViewHolder holder, final int section, final int relativePosition) {
        // Each level is checked for null, and the row is left unbound if any level is missing.
        // relativePosition indexes into the group's news list.
        if (newsGroups == null) {
            return;
        }
        if (newsGroups.get(section) == null) {
            return;
        }
        if (newsGroups.get(section).news == null) {
            return;
        }
        final NewsInfo newsInfo = newsGroups.get(section).news.get(relativePosition);
        if (newsInfo == null) {
            return;
        }

        ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
        LinearLayout llBottom = (LinearLayout) holder.getView(R.id.layout_bottom);
        TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
        TextView tvCompany = (TextView) holder.getView(R.id.tv_company_name);
        TextView tvTime = (TextView) holder.getView(R.id.tv_time);
        TextView tvNewsType = (TextView) holder.getView(R.id.tv_news_type);
        ImageView ivNew = (ImageView) holder.getView(R.id.iv_new);

        tvCompany.setText(newsInfo.company);
        tvTitle.setText(newsInfo.title);
        tvTime.setText(formatTime(newsInfo.time));

        // Visibility is set in both branches here and below because holders are reused across rows
        // with different data.
        String newsType = newsInfo.getNewsTypeStr();
        if (TextUtils.isEmpty(newsType)) {
            tvNewsType.setVisibility(View.GONE);
        } else {
            tvNewsType.setVisibility(View.VISIBLE);
            tvNewsType.setText(newsType);
        }

        // Read news gets the gray title color and unread news gets the title color. The click
        // handler below sets isRead, so the gray color appears once the row is rebound.
        if (newsInfo.isRead) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.oa_text_gray));
        } else {
            tvTitle.setTextColor(context.getResources().getColor(R.color.oa_text_title));
        }

        // Without an image, the photo is hidden and the bottom block's top margin drops from dp20
        // to dp10. The cast expects llBottom to sit in a RelativeLayout. The loader shows a
        // placeholder color, crops the image to fill the view and rounds the corners by dp4.
        if (TextUtils.isEmpty(newsInfo.image)) {
            ivPhoto.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) llBottom.getLayoutParams()).topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp10);
        } else {
            ivPhoto.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) llBottom.getLayoutParams()).topMargin = context.getResources().getDimensionPixelSize(R.dimen.dp20);

            ImageLoader imageLoader = ImageLoaderFactory.getInstance().newLoader();
            imageLoader.setModel(newsInfo.image);
            imageLoader.setPlaceholderRes(R.color.oa_news_placeholder);
            imageLoader.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp4));
            imageLoader.display(context, ivPhoto);
        }

        // The "new" badge is only shown for news from the last three days
        if (DateUtils.daysBetween(newsInfo.time, System.currentTimeMillis()) > 3) {
            // A daysBetween result from 0 to 3 keeps the badge. For example, exactly 3 shows it
            // and 4 hides it.
            ivNew.setVisibility(View.GONE);
        } else {
            ivNew.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is marked read in memory and opened, then its row is rebound through
                // notifyItemChanged so the title turns gray. The holder's current adapter position
                // is used because the position passed at bind time may have shifted.
                newsInfo.isRead = true;

                NewsRouter.openNews(context, newsInfo);

                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The format depends on age. A time on the same day shows only the clock, such as 09:05. A
     * time in the same calendar year shows MM/dd, such as 03/14. Anything older shows yyyy/MM/dd.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        Date now = new Date();
        if (DateUtils.isSameDay(date, now)) {
            return DateUtils.formatDate(time, "HH:mm");
        } else if (date.getYear() == now.getYear()) {
            return DateUtils.formatDate(time, "MM/dd");
        } else {
            return DateUtils.formatDate(time, "yyyy/MM/dd");
        }
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }
}
