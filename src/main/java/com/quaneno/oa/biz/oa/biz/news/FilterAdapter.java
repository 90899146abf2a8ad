/*
 * Shows filter items in a single-type list and keeps the selection in each item's isSelected flag,
 * which binding reads. Tapping a row leaves that item as the only selected one, redraws the list
 * and passes the item to the listener.
 */
package com.quaneno.oa.biz.oa.biz.news;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.FilterItem;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;

public class FilterAdapter extends BaseHeaderAdapter<FilterItem> {

  private FilterItem selectedItem;
  /**
   * Package-private and set directly. While it is null, taps still move the selection.
   */
  OnFilterSelectListener listener;

  public interface OnFilterSelectListener {
    void onFilterSelected(FilterItem item);
  }

  protected FilterAdapter() {
    // Created with a null context; onCreateDataViewHolder reads context, so the base class must
    // supply it before views are inflated.
    super(null);
  }

  @Override
  public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, final int viewType) {
    View v = LayoutInflater.from(context).inflate(R.layout.oa_item_news_filter, parent, false);
    return new BaseTypeViewHolder(v, viewType);
  }

  @Override
  public void onBindDataViewHolder(BaseTypeViewHolder holder, final int position) {
    final FilterItem filterItem = getItem(position);
    if (filterItem == null) return;
    TextView tv = (TextView) holder.getView(R.id.tv_filter);
    tv.setText(filterItem.name);

    // Both branches set the selected state and the fake-bold paint explicitly, because recycled
    // rows keep whatever the previous item left.
    if (filterItem.isSelected) {
      tv.setSelected(true);
      tv.getPaint().setFakeBoldText(true);
    } else {
      tv.setSelected(false);
      tv.getPaint().setFakeBoldText(false);
    }

    tv.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clears every item, also one preselected through its flag, and refreshes the views.
            for (FilterItem item : getItems()) item.isSelected = false;
            filterItem.isSelected = true;
            selectedItem = filterItem;
            // The whole list is refreshed because the row that was selected before may be anywhere
            // in the list.
            notifyDataSetChanged();
            if (listener != null) listener.onFilterSelected(selectedItem);
          }
        });
  }

  @Override
  public int getDataViewType(int position) {
    // Every data row uses the single view type 0.
    return 0;
  }
}
