/*
 * Binds news entries to rows showing title, company, a time label, an optional type tag, an
 * optional photo and a "new" marker. Titles of read entries use a gray color. Tapping a row marks
 * the entry read, opens it through NewsRouter and rebinds only that row. Whether a photo is shown
 * also sets the top margin of the bottom bar.
 */
package com.quaneno.oa.biz.oa.biz.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

import java.util.Date;

public class NewsAdapter extends BaseHeaderAdapter<NewsInfo> {

  public NewsAdapter(Context context) {
    super(context);
  }

  @Override
  public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, final int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.oa_item_news_photo, parent, false);
    return new BaseTypeViewHolder(v, viewType);
  }

  @Override
  public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
    final NewsInfo info = items.get(position);
    if (info == null) return;

    ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
    LinearLayout llBottom = (LinearLayout) holder.getView(R.id.layout_bottom);
    TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
    TextView tvCompany = (TextView) holder.getView(R.id.tv_company_name);
    TextView tvTime = (TextView) holder.getView(R.id.tv_time);
    TextView tvNewsType = (TextView) holder.getView(R.id.tv_news_type);
    ImageView ivNew = (ImageView) holder.getView(R.id.iv_new);

    tvCompany.setText(info.company);
    tvTitle.setText(info.title);
    // The label depends on how far the time is from now; see formatTime.
    tvTime.setText(formatTime(info.time));
    String newsTypeStr = info.getNewsTypeStr();
    // The type tag is hidden when getNewsTypeStr returns null or an empty string.
    if (TextUtils.isEmpty(newsTypeStr)) {
      tvNewsType.setVisibility(View.GONE);
    } else {
      tvNewsType.setVisibility(View.VISIBLE);
      tvNewsType.setText(newsTypeStr);
    }

    if (info.isRead) {
      tvTitle.setTextColor(context.getResources().getColor(R.color.oa_text_gray));
    } else {
      tvTitle.setTextColor(context.getResources().getColor(R.color.oa_text_title));
    }

    // Without an image, the photo is hidden and the bottom bar takes the dp10 margin; with one it
    // takes dp20. The cast requires llBottom to sit inside a RelativeLayout.
    if (TextUtils.isEmpty(info.image)) {
      ivPhoto.setVisibility(View.GONE);
      ((RelativeLayout.LayoutParams) llBottom.getLayoutParams()).topMargin =
          context.getResources().getDimensionPixelSize(R.dimen.dp10);
    } else {
      ivPhoto.setVisibility(View.VISIBLE);
      ((RelativeLayout.LayoutParams) llBottom.getLayoutParams()).topMargin =
          context.getResources().getDimensionPixelSize(R.dimen.dp20);
      // The image loads with a placeholder color, center cropping and corners rounded by the dp4
      // dimension.
      ImageLoader request = ImageLoaderFactory.getInstance().newRequest();
      request.setModel(info.image);
      request.setPlaceholderRes(R.color.oa_news_placeholder);
      request.setScaleType(ImageView.ScaleType.CENTER_CROP);
      request.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.dp4));
      request.display(context, ivPhoto);
    }

    // The marker shows while daysBetween is 3 or less, so an entry 2 days old shows it and one 4
    // days old does not.
    if (DateUtils.daysBetween(info.time, System.currentTimeMillis()) > 3) {
      ivNew.setVisibility(View.GONE);
    } else {
      ivNew.setVisibility(View.VISIBLE);
    }

    holder.itemView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The flag is set before opening, so the rebound row shows the gray read color. The
            // rebind uses the position captured when the row was bound.
            info.isRead = true;
            NewsRouter.openNews(context, info);
            notifyItemChangedAt(position);
          }
        });
  }

  /**
   * Returns HH:mm when the time is on the current day, MM/dd within the current calendar year, and
   * yyyy/MM/dd otherwise, for example "09:30" for a time from this morning.
   */
  private String formatTime(long time) {
    Date createAt = new Date(time);
    Date now = new Date();
    if (DateUtils.isSameDay(createAt, now)) {
      return DateUtils.formatDate(time, "HH:mm");
    } else {
      if (createAt.getYear() == now.getYear()) {
        return DateUtils.formatDate(time, "MM/dd");
      } else {
        return DateUtils.formatDate(time, "yyyy/MM/dd");
      }
    }
  }

  @Override
  public int getDataViewType(int position) {
    return 0;
  }
}
