/*
 * Dialog that lists what is currently selected and shows a count line above the list. The data
 * always comes from the SelectedContacts singleton. initViews finds the views, builds the
 * ContactSelectedAdapter and makes a tap on the title bar dismiss the dialog. Each onStart
 * refreshes the count and rebinds the adapter to the singleton's lists. A delete inside the list
 * triggers a recount through the removal listener. The window height is the screen height minus
 * 216 dp.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.Contact;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.framework.BaseDialogFragment;
import com.quaneno.oa.lib.common.util.DensityUtils;

public class SelectedPeopleDialogFragment extends BaseDialogFragment {
    private RecyclerView listView;
    private TextView tipsView;
    private LinearLayout titleLayout;
    private ContactSelectedAdapter adapter;

    private void setupList() {
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactSelectedAdapter(getContext());
        listView.setAdapter(adapter);
        // Counts are read from SelectedContacts, not the adapter, so the text follows whatever the
        // delete's event handling has done to the shared lists.
        adapter.setRemovalListener(new ContactSelectedAdapter.OnSelectionRemovedListener() {
            @Override
            public void onPeopleRemoved(ContactPeople people) {
                updateCountTips();
            }

            @Override
            public void onContactRemoved(Contact contact) {
                updateCountTips();
            }
        });
    }

    private void updateCountTips() {
        int peopleCount = SelectedContacts.getInstance().getSelectedPeople().size();
        int contactCount = SelectedContacts.getInstance().getSelectedContacts().size();
        // With no departments, only the people count is shown. Otherwise the second format takes
        // the people count and then the department count, e.g. 3 and 2.
        if (contactCount == 0) {
            tipsView.setText(String.format(getString(R.string.oa_contact_selected_count), peopleCount));
        } else {
            tipsView.setText(String.format(getString(R.string.oa_contact_selected_count_1), peopleCount, contactCount));
        }
    }

    @Override
    protected int getAnimationRes() {
        return R.style.oa_contact_selected_dialog_anim;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.oa_layout_contact_selected_people;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateCountTips();
        // Rebinding on every start picks up lists that SelectedContacts setters may have swapped
        // since the dialog last showed.
        adapter.setSelectedPeople(SelectedContacts.getInstance().getSelectedPeople());
        adapter.setSelectedContacts(SelectedContacts.getInstance().getSelectedContacts());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View rootView) {
        tipsView = rootView.findViewById(R.id.tv_selected_tips);
        listView = rootView.findViewById(R.id.rv_selected);
        titleLayout = rootView.findViewById(R.id.ll_selected_title);

        // onStart dereferences adapter, so it relies on this having run in initViews first.
        setupList();

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getWindowHeight() {
        // On a 2000 px screen at density 3, 216 dp is 648 px, giving a 1352 px window.
        return DensityUtils.getScreenHeight(getContext()) - DensityUtils.dp2px(getContext(), 216.0F);
    }
}
