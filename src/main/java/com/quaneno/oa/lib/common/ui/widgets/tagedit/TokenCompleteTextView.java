/*
 * Keeps tokens as one-character spans in the field's own text, with free typed text after the last
 * span; each span holds its object and draws that object's view. A text watcher turns typed text
 * ending in a separator into a token through defaultObject and addObject, and getObjects reads the
 * objects back from the spans in text order. With collapse allowed, losing focus copies the
 * objects and typed text into hidden and pending, and render rewrites the text as the first token
 * plus a count; regaining focus rebuilds every token from hidden. The editing flag marks the
 * widget's own text changes so the watcher ignores them.
 */
package com.quaneno.oa.lib.common.ui.widgets.tagedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.quaneno.oa.lib.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A text field holding a row of tokens (each drawn as the view getViewForObject gives for its
 * object) followed by the text being typed, the currentCompletionText. Typing "," or ";" after a
 * text turns it into a token when defaultObject gives an object for it. With collapse on
 * (allowCollapse(true)), the field shows only the first token and a "+N" count while it has no
 * focus.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatMultiAutoCompleteTextView {

    public enum TokenClickStyle {
        /** A tap on a token does nothing. */
        None
    }

    /**
     * Every token takes exactly this one character, drawn over by its TokenSpan;
     * currentCompletionText starts after the last span, so these commas never count as typed
     * separators.
     */
    private static final String PLACEHOLDER = ",";

    private boolean allowDuplicates = true;
    private boolean allowCollapse;
    /**
     * True from losing focus until regaining it with collapse on; while set, the text no longer
     * holds every token and hidden is the list that counts.
     */
    private boolean collapsed;
    /**
     * Set around the widget's own edits, because the watcher runs for them too and must not treat
     * them as typing.
     */
    private boolean editing;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    /**
     * The objects captured on collapsing, the list render rebuilds from, and where addObject puts
     * new objects while collapsed.
     */
    private List<T> hidden = new ArrayList<>();
    /**
     * Typed text kept across a collapse; render puts it back after the tokens on expanding and
     * then empties it.
     */
    private String pending = "";

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The view that shows the object as a token.
     */
    protected abstract View getViewForObject(T object);

    /**
     * The object for a typed text, or null when the text makes no token.
     */
    protected abstract T defaultObject(String text);

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String typed = currentCompletionText();
                // Example: typed "bob ;" ends in ";", so defaultObject gets "bob" after the
                // separator is cut and the text is trimmed.
                if (editing || collapsed || !(typed.endsWith(",") || typed.endsWith(";"))) {
                    return;
                }
                T object = defaultObject(typed.substring(0, typed.length() - 1).trim());
                // When defaultObject gives null, the separator stays in the text as typed.
                if (object != null) {
                    // Deleting fires this watcher again, and editing makes that run return at
                    // once; the delete comes first so addObject inserts at the end, in front of
                    // the now empty typed text.
                    editing = true;
                    s.delete(s.length() - typed.length(), s.length());
                    editing = false;
                    addObject(object);
                }
            }
        });
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        this.tokenClickStyle = style;
    }

    public void allowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public void allowCollapse(boolean allowCollapse) {
        this.allowCollapse = allowCollapse;
    }

    /**
     * The objects of the tokens, in their order.
     */
    public List<T> getObjects() {
        // While collapsed only the first token is in the text, so a copy of the saved list is
        // returned instead.
        if (collapsed) {
            return new ArrayList<>(hidden);
        }
        List<T> objects = new ArrayList<>();
        // tokenSpans sorts by start, so the list follows the on-screen order.
        for (TokenSpan span : tokenSpans()) {
            objects.add(span.<T>token());
        }
        return objects;
    }

    /**
     * Adds a token before the typed text (unless it is already there and duplicates are off).
     */
    public void addObject(T object) {
        // Duplicates are found with equals through contains over getObjects, which also covers the
        // collapsed list.
        if (object == null || (!allowDuplicates && getObjects().contains(object))) {
            return;
        }
        // While collapsed the new object joins the saved list and render redraws the first token
        // with the new count.
        if (collapsed) {
            hidden.add(object);
            render();
            return;
        }
        Editable text = getText();
        editing = true;
        // Inserting at the start of the typed text keeps that text after the new token.
        text.insert(text.length() - currentCompletionText().length(), token(object));
        editing = false;
    }

    /**
     * Removes every token and the typed text.
     */
    public void clear() {
        // hidden and pending are emptied as well, so a later expand rebuilds nothing.
        hidden.clear();
        pending = "";
        editing = true;
        setText("");
        editing = false;
    }

    /**
     * The text typed after the tokens.
     */
    protected String currentCompletionText() {
        Editable text = getText();
        int start = 0;
        // Typed text starts at the furthest span end; with no tokens it is the whole text.
        for (TokenSpan span : tokenSpans()) {
            start = Math.max(start, text.getSpanEnd(span));
        }
        return text.subSequence(start, text.length()).toString();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Acts only on a real change: losing focus while expanded, or gaining it while collapsed.
        if (allowCollapse && focused == collapsed) {
            if (!focused) {
                // Takes the objects and typed text from the text before render replaces it with
                // the collapsed form.
                hidden = getObjects();
                pending = currentCompletionText();
            }
            collapsed = !focused;
            render();
        }
    }

    /**
     * Writes the tokens anew: all of them, or when collapsed the first and a count of the rest.
     */
    private void render() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Example: three objects collapsed draw one token and pass 2 to the count string;
        // expanded, all three are drawn and no count is added. With none, the text is only pending
        // or empty.
        int shown = collapsed ? Math.min(1, hidden.size()) : hidden.size();
        for (int i = 0; i < shown; i++) {
            text.append(token(hidden.get(i)));
        }
        if (shown < hidden.size()) {
            text.append(getResources().getString(R.string.common_token_count, hidden.size() - shown));
        }
        if (!collapsed) {
            // pending comes back only on expanding, and is then cleared so a later render doesn't
            // add it twice.
            text.append(pending);
            pending = "";
        }
        editing = true;
        setText(text);
        // Puts the cursor at the end, after any restored typed text.
        setSelection(text.length());
        editing = false;
    }

    private CharSequence token(T object) {
        SpannableStringBuilder token = new SpannableStringBuilder(PLACEHOLDER);
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the placeholder out of the span;
        // getViewForObject runs on every call, so each render builds fresh views.
        token.setSpan(new TokenSpan(this, object, getViewForObject(object)), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return token;
    }

    private TokenSpan[] tokenSpans() {
        final Editable text = getText();
        // getSpans promises no order, so the spans are sorted by start, which getObjects relies
        // on.
        TokenSpan[] spans = text.getSpans(0, text.length(), TokenSpan.class);
        Arrays.sort(spans, new Comparator<TokenSpan>() {
            @Override
            public int compare(TokenSpan a, TokenSpan b) {
                return Integer.compare(text.getSpanStart(a), text.getSpanStart(b));
            }
        });
        return spans;
    }

    /**
     * Draws a token's view in place of its placeholder character.
     */
    private static class TokenSpan extends ReplacementSpan {
        /**
         * The field itself, whose content width bounds the token and whose resources give the
         * fallback width.
         */
        private final View parent;
        private final Object token;
        private final View view;

        TokenSpan(View parent, Object token, View view) {
            this.parent = parent;
            this.token = token;
            this.view = view;
        }

        @SuppressWarnings("unchecked")
        <T> T token() {
            return (T) token;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Bounds the view by the field's content width; before the field has a size this is
            // zero or less, so the screen width is used.
            int maxWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            if (maxWidth <= 0) {
                maxWidth = parent.getResources().getDisplayMetrics().widthPixels;
            }
            view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Laying the view out at its measured size gives it the bounds that draw needs.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            if (fm != null) {
                // Makes the line tall enough for the token.
                int extra = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                // Example: a 60-pixel view on 40-pixel text gives extra 20, so descent grows by 10
                // and ascent by 10; extra 21 gives 10 and 11, keeping the sum exact.
                if (extra > 0) {
                    fm.descent += extra / 2;
                    fm.ascent -= extra - extra / 2;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            // The measured width is the room the placeholder takes in the line.
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            // Centres the view in the line: a line from top 0 to bottom 60 with a 40-pixel view
            // draws it from 10.
            canvas.translate(x, top + (bottom - top - view.getMeasuredHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }
}
