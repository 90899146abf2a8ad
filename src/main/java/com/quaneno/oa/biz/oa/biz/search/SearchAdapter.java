/*
 * Renders the search result page as cards, one per result category. getDataViewType turns each
 * CardItem's type into view types 1 to 6, and onBindDataViewHolder sends each to a binder: news,
 * contacts, workflow entrances, and three workflow lists labelled to-do, done and launched. Every
 * binder fills the shared item layout's title, an all-results line built from the page's
 * totalSize, and a nested RecyclerView backed by a new adapter over the card's items. Tapping the
 * all-results line posts a number to the oa_search_switch_tab event.
 */
package com.quaneno.oa.biz.oa.biz.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.CardItem;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntrance;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceSearchGroup;
import com.quaneno.oa.biz.oa.biz.contact.ContactDetailActivity;
import com.quaneno.oa.biz.oa.biz.contact.ContactHelper;
import com.quaneno.oa.biz.oa.biz.contact.ContactPeopleAdapter;
import com.quaneno.oa.biz.oa.biz.news.NewsAdapter;
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowDetailLauncher;
import com.quaneno.oa.biz.oa.biz.workflow.entrance.WorkflowEntranceAdapter;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter;
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder;
import com.quaneno.oa.lib.protocol.bus.EventBus;

public class SearchAdapter extends BaseHeaderAdapter<CardItem<PageWrapper>> {

    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseTypeViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.oa_item_search, parent, false);
        return new BaseTypeViewHolder(view, viewType);
    }

    @Override
    public void onBindDataViewHolder(BaseTypeViewHolder holder, int position) {
        // A null card or a card without data hides the whole row and binds nothing.
        if(getItem(position) == null || getItem(position).data == null){
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        // Restores visibility, since a recycled holder may have been hidden for an empty card
        // before.
        holder.itemView.setVisibility(View.VISIBLE);
        // Cases 1 to 6 match the values getDataViewType returns; any other value binds nothing.
        switch (getItemViewType(position)) {
            case 1:
                bindNewsCard(holder, getItem(position).data);
                break;
            case 2:
                bindContactCard(holder, getItem(position).data);
                break;
            case 3:
                bindEntranceCard(holder, getItem(position).data);
                break;
            case 4:
                // Workflow cards pass the whole card because the all-results click posts
                // card.type. The number 1, 2 or 3 goes to SearchWorkflowAdapter, and the label
                // becomes both the title and the category name.
                bindWorkflowCard(holder, 1, context.getResources().getString(R.string.oa_search_todo), getItem(position));
                break;
            case 5:
                bindWorkflowCard(holder, 2, context.getResources().getString(R.string.oa_search_done), getItem(position));
                break;
            case 6:
                bindWorkflowCard(holder, 3, context.getResources().getString(R.string.oa_search_launch), getItem(position));
                break;
            default:
                break;
        }
    }

    private void bindNewsCard(BaseTypeViewHolder holder, PageWrapper<NewsInfo> data) {
        TextView title = holder.itemView.findViewById(R.id.tv_type);
        TextView more = holder.itemView.findViewById(R.id.tv_result_count);
        RecyclerView result = holder.itemView.findViewById(R.id.rv_result);

        // Padding is reset on every bind because bindEntranceCard adds top padding to the same
        // kind of recycled RecyclerView; without this reset, a news card could inherit that
        // padding.
        result.setPadding(0,0,0,0);
        title.setText(R.string.oa_search_news_title);
        // The all-results text is built from the page's totalSize and the category name, not from
        // the list size.
        more.setText(context.getResources().getString(R.string.oa_search_all_result, data.totalSize, context.getResources().getString(R.string.oa_news)));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts 1, the same number as the news card type.
                EventBus.get("oa_search_switch_tab", Integer.class).postValue(1);
            }
        });

        result.setLayoutManager(new LinearLayoutManager(context));
        result.setItemAnimator(null);
        // A new adapter is built on every bind, holding the card's list directly.
        NewsAdapter newsAdapter = new NewsAdapter(context);
        newsAdapter.setItems(data.data);
        result.setAdapter(newsAdapter);
    }

    private void bindContactCard(BaseTypeViewHolder holder, PageWrapper<ContactPeople> data) {
        TextView title = holder.itemView.findViewById(R.id.tv_type);
        TextView more = holder.itemView.findViewById(R.id.tv_result_count);
        RecyclerView result = holder.itemView.findViewById(R.id.rv_result);

        result.setPadding(0,0,0,0);
        title.setText(R.string.oa_search_contact);
        more.setText(context.getResources().getString(R.string.oa_search_all_result, data.totalSize, context.getResources().getString(R.string.oa_search_contact)));
        result.setLayoutManager(new LinearLayoutManager(context));
        ContactPeopleAdapter contactAdapter = new ContactPeopleAdapter(context, new ContactPeopleAdapter.ContactPeopleListener() {
            @Override
            public void onItemClicked(String id) {
                ContactDetailActivity.ContactDetailLauncher.startWithUid(context, id);
            }

            @Override
            public void onPhoneClicked(ContactPeople item) {
                // A null contact from the list adapter is ignored.
                if(item == null) return;
                ContactHelper.dialPhone(context, item.phone);
            }
        });
        contactAdapter.setDepartmentVisible(true);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts 2, the contact card type.
                EventBus.get("oa_search_switch_tab", Integer.class).postValue(2);
            }
        });
        contactAdapter.setItems(data.data);
        result.setAdapter(contactAdapter);
    }

    /**
     * Shared by card types 4 to 6; mineType and chooseText are the only inputs that differ between
     * them.
     */
    private void bindWorkflowCard(BaseTypeViewHolder holder, int mineType, String chooseText, CardItem<PageWrapper> card) {
        PageWrapper data = card.data;

        TextView title = holder.itemView.findViewById(R.id.tv_type);
        TextView more = holder.itemView.findViewById(R.id.tv_result_count);
        RecyclerView result = holder.itemView.findViewById(R.id.rv_result);

        result.setPadding(0,0,0,0);
        title.setText(chooseText);
        more.setText(context.getResources().getString(R.string.oa_search_all_result, data.totalSize, chooseText));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts the card's own type, so the to-do, done and launched cards post 4, 5 and
                // 6.
                EventBus.get("oa_search_switch_tab", Integer.class).postValue(card.type);
            }
        });
        result.setLayoutManager(new LinearLayoutManager(context));
        SearchWorkflowAdapter recommendAdapter = new SearchWorkflowAdapter(context, mineType);
        recommendAdapter.setItems(data.data);
        recommendAdapter.setOnItemClickListener(new BaseSmartRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items are cast to Workflow; SearchViewModel fills these pages from Workflow
                // lists.
                WorkflowDetailLauncher.open((Workflow) recommendAdapter.getItem(position), context);
            }
        });
        result.setAdapter(recommendAdapter);
    }

    private void bindEntranceCard(BaseTypeViewHolder holder, PageWrapper<WorkflowEntranceSearchGroup> data) {
        TextView title = holder.itemView.findViewById(R.id.tv_type);
        TextView more = holder.itemView.findViewById(R.id.tv_result_count);
        RecyclerView result = holder.itemView.findViewById(R.id.rv_result);

        // Only the entrance grid gets a top padding of dp14.
        result.setPadding(0,context.getResources().getDimensionPixelSize(R.dimen.dp14),0,0);
        title.setText(R.string.oa_search_entrance);
        more.setText(context.getResources().getString(R.string.oa_search_all_result, data.totalSize, context.getResources().getString(R.string.oa_search_entrance)));
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts 3, the entrance card type.
                EventBus.get("oa_search_switch_tab", Integer.class).postValue(3);
            }
        });
        // Entrances are laid out four per row.
        result.setLayoutManager(new GridLayoutManager(context, 4));
        BaseSmartRecycleAdapter<WorkflowEntrance, BaseTypeViewHolder> entranceAdapter = new WorkflowEntranceAdapter(context);
        // Shows only the first group's processDetailRespList. get(0) needs a non-empty list, which
        // SearchViewModel ensures by adding a type-3 card only when that list has items.
        entranceAdapter.setItems(data.data.get(0).processDetailRespList);
        result.setAdapter(entranceAdapter);
    }

    @Override
    public int getDataViewType(int position) {
        // Maps card types 1 to 6 to the same view type numbers. A null card or any other type
        // gives 0; for example, a type of 7 returns 0 and no binder runs.
        CardItem<PageWrapper> cardData = getItem(position);
        if(cardData == null){
            return 0;
        } else if(cardData.type == 1){
            return 1;
        } else if(cardData.type == 2){
            return 2;
        }else if(cardData.type == 3){
            return 3;
        } else if(cardData.type == 4){
            return 4;
        } else if(cardData.type == 5){
            return 5;
        } else if(cardData.type == 6){
            return 6;
        }
        return 0;
    }
}
