/*
 * Shows push categories with an icon, the last push time, a name, the latest text and an unread
 * badge. Binding loads the icon model with a default placeholder, fills the texts, sizes the badge
 * through updateBadge and hides the divider under the last data row. updateBadge picks one of
 * three badge forms from the counts: a numeric bubble when unReadCount is positive, a small dot
 * when only unReadNoDisturbCount is positive, or no badge at all.
 */
package com.quaneno.oa.biz.oa.biz.push;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.PushType;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

/**
 * @Description 推送分类列表
 */
public class PushTypeAdapter extends BaseHeaderAdapter<PushType> {
    public PushTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.oa_item_push_type, parent, false);
        BaseTypeViewHolder holder = new BaseTypeViewHolder(itemView, viewType);
        return holder;
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        final PushType item = getItem(position);
        if (item == null) {
            return;
        }
        ImageView iv_icon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tv_time = (TextView) holder.getView(R.id.tv_time);
        TextView tv_name = (TextView) holder.getView(R.id.tv_name);
        TextView tv_content = (TextView) holder.getView(R.id.tv_content);
        TextView tv_msg_count = (TextView) holder.getView(R.id.tv_msg_count);
        View view_bottom_line = holder.getView(R.id.view_bottom_line);

        ImageLoader loader = ImageLoaderFactory.getInstance().newLoader();
        loader.setModel(item.iconApp);
        loader.setPlaceholderRes(R.drawable.oa_push_type_default);
        loader.display(context, iv_icon);

        tv_time.setText(DateUtils.formatRelativeTime(item.pushTime));
        tv_name.setText(item.typeName);
        tv_content.setText(item.text);
        updateBadge(tv_msg_count, item);
        // The last data item is at getDataCount() - 1. With 5 items, position 4 hides the line and
        // positions 0 to 3 show it. The else branch sets VISIBLE so that a recycled former last
        // row gets its line back.
        if (position == getDataCount() - 1) {
            view_bottom_line.setVisibility(View.GONE);
        } else {
            view_bottom_line.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Edits the badge's existing layout params in place and converts every size from dp to pixels
     * with the view's display metrics. The params must be RelativeLayout.LayoutParams, or the
     * margin cast throws. unReadCount is checked first, so it wins over unReadNoDisturbCount when
     * both are positive.
     */
    private void updateBadge(TextView tv_msg_count, PushType item) {
        if (item.unReadCount > 0) {
            //个数
            tv_msg_count.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    tv_msg_count.getResources().getDisplayMetrics());
            // Width and left margin grow with the digit count so that wider text fits. For
            // example, 7 gives a 16dp square at a -28dp left margin, 42 gives 26dp wide at -35dp,
            // and 150 gives 32dp wide at -37dp. Every count badge has a 16dp height and a -5dp top
            // margin.
            if (item.unReadCount < 10) {//0~9
                tv_msg_count.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        tv_msg_count.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams) tv_msg_count.getLayoutParams()).setMargins(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -28, tv_msg_count.getResources().getDisplayMetrics())
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, tv_msg_count.getResources().getDisplayMetrics())
                        , 0, 0);
                tv_msg_count.setText(item.unReadCount + "");
            } else if (item.unReadCount < 100) {//10~99
                tv_msg_count.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26,
                        tv_msg_count.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams) tv_msg_count.getLayoutParams()).setMargins(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -35, tv_msg_count.getResources().getDisplayMetrics())
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, tv_msg_count.getResources().getDisplayMetrics())
                        , 0, 0);
                tv_msg_count.setText(item.unReadCount + "");
            } else {//100~
                tv_msg_count.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                        tv_msg_count.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams) tv_msg_count.getLayoutParams()).setMargins(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -37, tv_msg_count.getResources().getDisplayMetrics())
                        , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -5, tv_msg_count.getResources().getDisplayMetrics())
                        , 0, 0);
                // Counts of 100 or more are capped to this fixed text, so the real number is not
                // shown.
                tv_msg_count.setText("99+");

            }
            tv_msg_count.setVisibility(View.VISIBLE);
        } else if (item.unReadNoDisturbCount > 0) {
            //红点
            tv_msg_count.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    tv_msg_count.getResources().getDisplayMetrics());
            // The dot is a 10dp square with empty text, placed at a -26dp left and 1dp top margin.
            // Height must be set again here because the count branch leaves it at 16dp on recycled
            // rows.
            tv_msg_count.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    tv_msg_count.getResources().getDisplayMetrics());
            ((RelativeLayout.LayoutParams) tv_msg_count.getLayoutParams()).setMargins(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -26, tv_msg_count.getResources().getDisplayMetrics())
                    , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, tv_msg_count.getResources().getDisplayMetrics())
                    , 0, 0);
            tv_msg_count.setText("");
            tv_msg_count.setVisibility(View.VISIBLE);
        } else {
            // The badge is hidden when neither count is positive, so a recycled row never shows an
            // old badge.
            tv_msg_count.setVisibility(View.GONE);
        }
    }
}
