/*
 * Binds SignInRecord items to rows of oa_item_sign_record, each showing the record's date, time
 * and type text from getTypeStr. Every view type inflates the same layout; the type number is only
 * handed to BaseTypeViewHolder.
 */
package com.quaneno.oa.biz.oa.biz.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.SignInRecord;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class SignRecordAdapter extends BaseSmartRecycleAdapter<SignInRecord, BaseTypeViewHolder> {
    public SignRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseTypeViewHolder textViewHolder, int i) {
        SignInRecord signInRecord = getItem(i);
        // A null item leaves the row untouched, so a recycled view keeps the text of the record it
        // showed before.
        if (signInRecord == null) return;

        TextView date = (TextView) textViewHolder.getView(R.id.tv_date);
        TextView time = (TextView) textViewHolder.getView(R.id.tv_time);
        TextView type = (TextView) textViewHolder.getView(R.id.tv_sign_type);
        date.setText(signInRecord.date);
        time.setText(signInRecord.time);
        type.setText(signInRecord.getTypeStr());
    }

    @NonNull
    @Override
    public BaseTypeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_sign_record, viewGroup, false);
        BaseTypeViewHolder textViewHolder = new BaseTypeViewHolder(view, i);
        return textViewHolder;
    }
}
