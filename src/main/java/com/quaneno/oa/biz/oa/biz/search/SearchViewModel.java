/*
 * Runs one combined search and turns its response into the card list shown by SearchAdapter.
 * search posts status 15 and calls SearchApi.searchAll with 1, 20 and the keyword; on error it
 * posts status 17 with the error code and message. On success each non-empty category becomes one
 * CardItem whose type, from 1 to 6, picks the binder in SearchAdapter. The list goes to
 * searchResults, followed by status 16.
 */
package com.quaneno.oa.biz.oa.biz.search;

import androidx.lifecycle.MutableLiveData;

import com.quaneno.oa.biz.oa.api.SearchApi;
import com.quaneno.oa.biz.oa.api.bean.CardItem;
import com.quaneno.oa.biz.oa.api.bean.NewsInfo;
import com.quaneno.oa.biz.oa.api.bean.SearchInfo;
import com.quaneno.oa.biz.oa.api.bean.Workflow;
import com.quaneno.oa.biz.oa.api.bean.WorkflowEntranceSearchGroup;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.api.bean.PageWrapper;
import com.quaneno.oa.lib.common.framework.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class SearchViewModel extends BaseViewModel {

    /**
     * Holds the latest card list; postValue lets the network callback update it off the main
     * thread.
     */
    MutableLiveData<List<CardItem<PageWrapper>>> searchResults = new MutableLiveData<>();
    public void search(String keyword){
        postStatus(15);
        new SearchApi().searchAll(1, 20, keyword, new JsonResponseCallback<DefaultResponse<SearchInfo>, SearchInfo>() {
            @Override
            public void onError(int errorCode, String message) {
                postStatusDetail(17, errorCode, message);
            }

            @Override
            public void onSuccess(SearchInfo data) {
                // each card keeps only the first hit of its category
                List<CardItem<PageWrapper>> result = new ArrayList<>();
                // A null response still posts an empty list and status 16.
                if(data != null){
                    // A category gets a card only when its page and list are present and
                    // non-empty, which also keeps SearchAdapter's get(0) on the entrance list in
                    // range.
                    if(data.newsPage != null && data.newsPage.data != null && data.newsPage.data.size()>0){
                        NewsInfo oneNews = data.newsPage.data.get(0);
                        // The response's own list is trimmed in place, and totalSize is left as
                        // received. If the page held 20 items, the card shows one while the
                        // all-results line still uses the server's total.
                        data.newsPage.data.clear();
                        data.newsPage.data.add(oneNews);
                        // The class name recorded on each page matches the element type kept in
                        // it.
                        data.newsPage.setTClassName(NewsInfo.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.newsPage;
                        card.type = 1;
                        result.add(card);
                    }

                    if(data.addressBookPage != null && data.addressBookPage.data != null && data.addressBookPage.data.size()>0){
                        ContactPeople oneContact = data.addressBookPage.data.get(0);
                        // Only the kept contact gets initMainPosition.
                        oneContact.initMainPosition();
                        data.addressBookPage.data.clear();
                        data.addressBookPage.data.add(oneContact);
                        data.addressBookPage.setTClassName(ContactPeople.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.addressBookPage;
                        card.type = 2;
                        result.add(card);
                    }

                    if(data.workFlowPage != null && data.workFlowPage.data != null && data.workFlowPage.data.size()>0){
                        WorkflowEntranceSearchGroup oneEntrance = data.workFlowPage.data.get(0);
                        data.workFlowPage.data.clear();
                        data.workFlowPage.data.add(oneEntrance);
                        data.workFlowPage.setTClassName(WorkflowEntranceSearchGroup.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.workFlowPage;
                        // Type 3 goes to bindEntranceCard, which reads only this kept group's
                        // processDetailRespList.
                        card.type = 3;
                        result.add(card);
                    }

                    // The to-do, done and launched pages all hold Workflow items and are handled
                    // alike; types 4, 5 and 6 choose their label and list mode in SearchAdapter.
                    if(data.requestToDoPage != null && data.requestToDoPage.data != null
                            && data.requestToDoPage.data.size()>0){
                        Workflow oneWorkflow = data.requestToDoPage.data.get(0);
                        data.requestToDoPage.data.clear();
                        data.requestToDoPage.data.add(oneWorkflow);
                        data.requestToDoPage.setTClassName(Workflow.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.requestToDoPage;
                        card.type = 4;
                        result.add(card);
                    }

                    if(data.requestDonePage != null && data.requestDonePage.data != null
                            && data.requestDonePage.data.size()>0){
                        Workflow oneWorkflow = data.requestDonePage.data.get(0);
                        data.requestDonePage.data.clear();
                        data.requestDonePage.data.add(oneWorkflow);
                        data.requestDonePage.setTClassName(Workflow.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.requestDonePage;
                        card.type = 5;
                        result.add(card);
                    }

                    if(data.requestMyPage != null && data.requestMyPage.data != null
                            && data.requestMyPage.data.size()>0){
                        Workflow oneWorkflow = data.requestMyPage.data.get(0);
                        data.requestMyPage.data.clear();
                        data.requestMyPage.data.add(oneWorkflow);
                        data.requestMyPage.setTClassName(Workflow.class.getName());

                        CardItem<PageWrapper> card = new CardItem<>();
                        card.data = data.requestMyPage;
                        card.type = 6;
                        result.add(card);
                    }
                }

                // The list keeps the fixed order news, contacts, entrances, to-do, done, launched,
                // leaving out any empty category.
                searchResults.postValue(result);

                // Status 16 is posted only on the success path, after the results.
                postStatus(16);
            }
        });
    }
}
