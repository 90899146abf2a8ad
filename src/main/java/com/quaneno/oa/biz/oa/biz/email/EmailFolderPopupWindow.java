/*
 * Shows a dropdown popup listing mail folders under an anchor view. show() marks the selected
 * folder id, supplies the list and opens the popup below the anchor. Picking a row passes that
 * FolderInfo to the listener and closes the popup; a tap on the popup's background or outside it
 * also closes it.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.FolderInfo;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;

import java.util.List;

public class EmailFolderPopupWindow extends PopupWindow {

    RecyclerView recyclerView;
    FolderAdapter folderAdapter;
    FolderSelectListener folderSelectListener;

    public EmailFolderPopupWindow(Context context, FolderSelectListener folderSelectListener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_email_filter, null);
        setContentView(view);
        // The transparent drawable lets the inflated layout's own background be the only one
        // visible.
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setAnimationStyle(R.style.pop_alpha_animation);
        setFocusable(true);

        this.folderSelectListener = folderSelectListener;

        initViews(view);
        // With this set, touches outside the popup dismiss it.
        setOutsideTouchable(true);
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_folders);

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        folderAdapter = new FolderAdapter(view.getContext());
        recyclerView.setAdapter(folderAdapter);
        folderAdapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener may be null; the popup is dismissed either way.
                if(folderSelectListener != null) folderSelectListener.onFolderSelected(folderAdapter.getItem(position));
                dismiss();
            }
        });

        // Clicks that land on the root view rather than on a list row close the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent, String selectedId, List<FolderInfo> folders) {
        // The selected id is set before the items, so it is already in place when the list is
        // filled.
        folderAdapter.setSelectedFolderId(selectedId);
        folderAdapter.setItems(folders);
        showAsDropDown(parent);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface FolderSelectListener {
        void onFolderSelected(FolderInfo folderInfo);
    }
}
