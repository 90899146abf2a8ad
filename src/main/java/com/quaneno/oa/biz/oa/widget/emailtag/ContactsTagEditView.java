/*
 * A token-entry field that shows contacts as tag chips, each inflated from a layout that displays
 * the contact's name. setList replaces all tokens with a list, and addContactIfAbsent adds one
 * only when no equal contact is present. Typed text never becomes a contact by itself, because
 * defaultObject returns null for any text.
 */
package com.quaneno.oa.biz.oa.widget.emailtag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.api.bean.ContactPeople;
import com.quaneno.oa.lib.common.ui.widgets.tagedit.TokenCompleteTextView;

import java.util.List;

public class ContactsTagEditView extends TokenCompleteTextView<ContactPeople> {
    public ContactsTagEditView(Context context) {
        super(context);
        initTokenView();
    }

    @Override
    protected View getViewForObject(ContactPeople data) {
        View contactsTag = LayoutInflater.from(getContext()).inflate(R.layout.oa_view_email_tag, null, false);
        TextView textView = contactsTag.findViewById(R.id.name);
        textView.setText(data.name);
        return contactsTag;
    }

    @Override
    protected ContactPeople defaultObject(String text) {
        return null;
    }

    public String getCurrentCompletionText (){
        return currentCompletionText();
    }

    /**
     * A null list returns right after clear() without adding anything.
     */
    public void setList(List<ContactPeople> list){
        // clear() runs first, so the old tokens are removed even when the new list is null.
        clear();
        if (list == null) {
            return;
        }
        for (ContactPeople contacts : list) {
            addContactIfAbsent(contacts);
        }
    }

    private void initTokenView(){
        // The base class allows duplicates; duplicates are filtered only by addContactIfAbsent
        // using ContactPeople.equals. Completion starts after one typed character, and tapping a
        // token does nothing special.
        allowDuplicates(true);
        allowCollapse(true);
        setThreshold(1);
        setTokenClickStyle(TokenClickStyle.None);
    }

    /**
     * Scans the current tokens linearly, so the cost grows with the number of tokens. A null token
     * list is treated as empty.
     */
    public void addContactIfAbsent(ContactPeople contacts){
        List<ContactPeople> tokenList = getObjects();
        if(tokenList != null){
            for(ContactPeople token: tokenList){
                if(token.equals(contacts)){
                    return;
                }
            }
        }
        addObject(contacts);
    }

    public ContactsTagEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTokenView();
    }

    public ContactsTagEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTokenView();
    }
}
