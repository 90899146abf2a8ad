/*
 * Supplies one NewsFragment per NewsColumn, passing the column as the Serializable argument
 * "column", and takes page titles from the column names. setColumns only swaps the list, so the
 * pager sees the change after notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
 * that call recreates every page.
 */
package com.quaneno.oa.biz.oa.biz.news;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quaneno.oa.biz.oa.api.bean.NewsColumn;

import java.util.List;

public class NewsPagerAdapter extends FragmentStatePagerAdapter {

    private List<NewsColumn> columns;

    public NewsPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    public void setColumns(List<NewsColumn> columns) {
        this.columns = columns;
    }

    @Override
    public int getCount() {
        // A null list means zero pages, so the pager asks for no items or titles before setColumns
        // is called.
        return columns == null ? 0 : columns.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (columns == null) return null;
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("column", columns.get(position));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return columns.get(position).name;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild each fragment on every
        // notifyDataSetChanged, so pages follow a replaced column list even at the same positions.
        return POSITION_NONE;
    }
    
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved fragment state is intentionally not restored.
    }
}
