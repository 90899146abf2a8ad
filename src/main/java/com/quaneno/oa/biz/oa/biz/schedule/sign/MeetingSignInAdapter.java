/*
 * Binds one row per meeting sign-in entry, showing the avatar, the name and, when recorded, the
 * sign-in time. Every row uses the single view type 0, and tapping a row opens the contact page
 * for the entry's id.
 */
package com.quaneno.oa.biz.oa.biz.schedule.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.MeetingSignInItem;
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity;
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.common.util.DateUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class MeetingSignInAdapter extends BaseHeaderAdapter<MeetingSignInItem> {
    public MeetingSignInAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_meeting_sign_in, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        MeetingSignInItem item = getItem(position);
        // Rows with no entry are left unbound.
        if (item == null) return;
        ImageView headView = (ImageView) holder.getView(R.id.iv_avatar);
        TextView nameView = (TextView) holder.getView(R.id.tv_name);
        TextView timeView = (TextView) holder.getView(R.id.tv_time);
        View bottomLine = holder.getView(R.id.bottom_line);

        nameView.setText(item.name);
        // Only a positive signTime is formatted, as year/month/day with 24-hour time and seconds.
        if(item.signTime > 0){
            timeView.setText(DateUtils.formatDate(item.signTime, "yyyy/MM/dd HH:mm:ss"));
        }

        // Each bind starts a new image request: the placeholder is picked from the gender, and a
        // 1dp border in the oa_input_line color is drawn around the avatar.
        ImageLoader loader = ImageLoaderFactory.getInstance().newRequest();
        loader.placeholder(UserDisplayUtil.getAvatarResId(item.gender));
        loader.url(item.headUrl);
        loader.border(DensityUtils.dp2px(headView.getContext(), 1F), headView.getResources().getColor(R.color.oa_input_line));
        loader.into(headView.getContext(), headView);

        // Only the last data row hides its divider; with five entries, position 4 hides it and
        // positions 0 to 3 show it. Both branches set visibility because holders are reused.
        if(position == getDataCount()-1){
            bottomLine.setVisibility(View.GONE);
        }else{
            bottomLine.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The numeric id is turned into a string for the launcher.
                ContactDetailActivity.ContactDetailLauncher.startWithUid(context, String.valueOf(item.id));
            }
        });
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }
}
