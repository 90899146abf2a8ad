/*
 * Shows a breadcrumb trail as one line of tappable text inside a horizontal scroller. An adapter
 * supplies each crumb's text, its click span and a separator drawable. When the adapter calls
 * notifyDataSetChanged, its observable notifies this view's observer, which rebuilds the text and
 * scrolls to the right end. setAdapter wires the observer and triggers the first build, so callers
 * only set an adapter and notify after data changes.
 */
package com.quaneno.oa.biz.oa.widget.crumb;

import android.content.Context;
import android.database.Observable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.widget.span.DrawableSpan;

public class CrumbView extends HorizontalScrollView {
    public CrumbView(Context context) {
        super(context);
        initEditText();
    }

    /**
     * The scroller's only child, created by initEditText in every constructor; all crumbs are
     * drawn as spans inside it.
     */
    EditText editText;
    CrumbAdapterBase adapter;
    /**
     * Registered with the current adapter in setAdapter, so each notifyDataSetChanged on that
     * adapter ends in refreshCrumbs.
     */
    CrumbObserver adapterObserver = new CrumbObserver(){
        @Override
        public void onChanged() {
            refreshCrumbs();
        }
    };
    /**
     * Rebuilds the text only when the adapter has items, so an empty adapter leaves the previous
     * text shown. Items with empty text or a null span are skipped. A separator is three
     * characters: a space, a one-character slot covered by a DrawableSpan, and another space. For
     * "A" then "B" the text is five characters and the icon span covers index 2 to 3.
     */
    private void refreshCrumbs(){
        if(adapter.getCount() > 0){
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            Drawable separatorDrawable = adapter.getSeparatorDrawable();
            for (int i = 0; i < adapter.getCount(); i++) {
                String str = adapter.getText(i);
                ClickableSpan clickableSpan = adapter.getSpan(i);
                if(!TextUtils.isEmpty(str) && clickableSpan != null){
                    int start = stringBuilder.length();
                    stringBuilder.append(str);
                    stringBuilder.setSpan(clickableSpan, start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if(i + 1 < adapter.getCount()){
                        stringBuilder.append(" ");
                        int iconStart = stringBuilder.length();
                        stringBuilder.append(" ");
                        int iconEnd = stringBuilder.length();
                        stringBuilder.append(" ");
                        stringBuilder.setSpan(new DrawableSpan(separatorDrawable), iconStart, iconEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // Moving the selection to the end and posting fullScroll defers the scroll until after
            // the pending layout, so the new text width is known.
            editText.setText(stringBuilder);
            editText.setSelection(stringBuilder.length());
            post(new Runnable() {
                @Override
                public void run() {
                    fullScroll(ScrollView.FOCUS_RIGHT);
                }
            });
        }
    }
    /**
     * Unregisters the old adapter before switching, because android's Observable rejects
     * registering the same observer twice; this also stops the old adapter from refreshing this
     * view. Passing null leaves the current text unchanged.
     */
    public void setAdapter(CrumbAdapterBase adapter){
        if(this.adapter != null){
            this.adapter.unregisterObserver(this.adapterObserver);
            this.adapter.onDetachedFromView(this);
        }
        this.adapter = adapter;
        if(adapter != null){
            adapter.registerObserver(adapterObserver);
            adapter.onAttachedToView(this);
            // Notifying straight away builds the crumbs for the new adapter without waiting for
            // its first data change.
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * LinkMovementMethod lets the ClickableSpans react to taps. The transparent highlight hides
     * the tap highlight, and with its cursor hidden and focus disabled the field acts as a
     * read-only label. The text size is given in pixels from a dimension resource.
     */
    private void initEditText(){
        editText = new EditText(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);
        editText.setMovementMethod(LinkMovementMethod.getInstance());
        editText.setHighlightColor(getResources().getColor(android.R.color.transparent));
        editText.setTextColor(getResources().getColor(R.color.oa_text_gray));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp14));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setSingleLine();
        int padding = getResources().getDimensionPixelSize(R.dimen.dp20);
        editText.setPadding(padding, 0, padding, 0);
        editText.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        addView(editText);
    }
    /**
     * Walks observers from last to first, so an observer that unregisters itself inside onChanged
     * does not cause another to be skipped.
     */
    static class CrumbObservable extends Observable<CrumbObserver>{
        public void dispatchChanged(){
            for(int i = mObservers.size() - 1; i >= 0; i--){
                mObservers.get(i).onChanged();
            }
        }
    }
    public abstract static class CrumbObserver{
        public void onChanged(){}
    }
    /**
     * Each adapter owns its own observable. Subclasses supply the count, texts, spans and
     * separator, and call notifyDataSetChanged after their data changes.
     */
    public abstract static class CrumbAdapterBase{
        private final CrumbObservable observable = new CrumbObservable();
        public void registerObserver(@NonNull CrumbObserver observer){
            observable.registerObserver(observer);
        }
        public void unregisterObserver(@NonNull CrumbObserver observer){
            observable.unregisterObserver(observer);
        }
        public void notifyDataSetChanged(){
            observable.dispatchChanged();
        }
        public void onAttachedToView(@NonNull CrumbView crumbView){}
        public void onDetachedFromView(@NonNull CrumbView crumbView){}
        public abstract int getCount();
        public abstract String getText(int index);
        public abstract ClickableSpan getSpan(int index);
        public abstract Drawable getSeparatorDrawable();
    }

    public CrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEditText();
    }

    public CrumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initEditText();
    }
}
