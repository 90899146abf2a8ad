/*
 * Inflates a search field into the frame and reports the keyboard's search action to an
 * OnSearchListener. Callers choose one of two uses. Focusable, it takes typing; not focusable, the
 * listener set through setContentClickListener gets taps on both the frame and the field.
 */
package com.quaneno.oa.lib.common.ui.widgets.searchbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quaneno.oa.lib.common.R;

/**
 * A search field in a rounded box. The keyboard's search key gives the text to onSearch. Made not
 * focusable, it works as a button: a tap anywhere on it goes to the content click listener.
 */
public class SearchEditText extends FrameLayout {

    public interface OnSearchListener {
        void onSearch(String text);
    }

    private final EditText editText;
    private OnSearchListener searchListener;

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.common_view_search_edit, this, true);
        editText = findViewById(R.id.et_search);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false and keep their default handling; with no
                // listener, search does too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    searchListener.onSearch(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    public void setEditFocusable(boolean focusable) {
        // Focus and cursor are switched together, so a non-focusable field takes no typing and
        // shows no cursor.
        editText.setFocusable(focusable);
        editText.setFocusableInTouchMode(focusable);
        editText.setCursorVisible(focusable);
    }

    public void setSearchEditFocusable(boolean focusable) {
        setEditFocusable(focusable);
    }

    public void setContentClickListener(OnClickListener listener) {
        setOnClickListener(listener);
        // The field would otherwise take the tap itself, so it gets the same listener as the
        // frame.
        editText.setOnClickListener(listener);
    }

    public void setSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }

    public void setSearchText(String text) {
        editText.setText(text);
        // Puts the cursor after the new text.
        editText.setSelection(editText.getText().length());
    }

    public boolean hasSearchText() {
        // True once the field holds at least one character.
        return !TextUtils.isEmpty(editText.getText());
    }

    public void clearSearchText() {
        editText.setText("");
    }
}
