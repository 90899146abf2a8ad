/*
 * Inflates its layout into a horizontal bar and forwards two events to one SearchListener: the
 * keyboard's search action with the field's text, and the cancel tap. With no listener set, both
 * are ignored and the search action falls back to default handling.
 */
package com.quaneno.oa.lib.common.ui.widgets.searchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.oa.lib.common.R;

/**
 * A search screen's top bar: a search field and a cancel button. The keyboard's search key gives
 * the text to onSearch; the button calls onCancel.
 */
public class SearchBar extends LinearLayout {

    public interface SearchListener {
        void onSearch(String key);

        void onCancel();
    }

    /**
     * The field from the inflated layout; setSearchText and setSearchHint write into it.
     */
    private final EditText editText;
    private SearchListener searchListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_view_search_bar, this, true);
        editText = findViewById(R.id.et_search);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the keyboard
                // handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchListener != null) {
                    // The text is passed as it stands, empty or not, and the field is not cleared.
                    searchListener.onSearch(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onCancel();
                }
            }
        });
    }

    public void setSearchListener(SearchListener listener) {
        this.searchListener = listener;
    }

    public void setSearchText(String text) {
        editText.setText(text);
        // Puts the cursor after the new text so typing continues at its end.
        editText.setSelection(editText.getText().length());
    }

    public void setSearchHint(String hint) {
        editText.setHint(hint);
    }
}
