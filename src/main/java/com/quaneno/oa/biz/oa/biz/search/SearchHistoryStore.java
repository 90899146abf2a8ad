/*
 * Keeps one list of search strings per account in a PrefsStore, read and written whole under a
 * single key.
 */
package com.quaneno.oa.biz.oa.biz.search;

import android.content.Context;

import com.quaneno.oa.lib.core.storage.PrefsStore;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class SearchHistoryStore {

    private PrefsStore store;

    public SearchHistoryStore(Context context, String currentAccount) {
        // Suffixing the account name gives each account its own store, so histories never mix.
        store = new PrefsStore(context, "search_history_" + currentAccount);
    }

    public ArrayList<String> loadHistory() {
        return store.getList("oa_search_history", new TypeToken<ArrayList<String>>(){}.getType());
    }

    public void saveHistory(ArrayList<String> value) {
        store.put("oa_search_history", value);
    }
}
