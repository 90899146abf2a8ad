/*
 * An edit text that shows a clear icon in its right compound drawable slot and empties the field
 * when a touch is released over that icon. The icon appears when the text becomes non-empty, or
 * when focus arrives on non-empty text. It is removed when the text empties or focus is lost. The
 * view registers itself as both its focus listener and its text watcher, and both routes go
 * through setClearIcon. onTouchEvent hit-tests only while the right slot holds a drawable, so
 * showing the icon and making it clickable are the same state.
 */
package com.quaneno.oa.lib.common.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;

import com.quaneno.oa.lib.common.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private Drawable icon;

    public ClearEditText(Context context)
    {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        icon = AppCompatResources.getDrawable(getContext(),R.drawable.x_et_svg_ic_clear_24dp);
        // setCompoundDrawables draws with the drawable's existing bounds, so the bounds must be
        // set here or the icon would have an empty box.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        // The icon starts hidden; the left, top and bottom slots keep whatever the attributes gave
        // them.
        setClearIcon(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setClearDrawableResource(@DrawableRes int id) {
        // The new icon is used for hit-testing at once, but it is only drawn on the next
        // setClearIcon(true); a currently shown old icon stays until then.
        icon = AppCompatResources.getDrawable(getContext(),id);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    private void setClearIcon(boolean visible){
        // Passing null for the right slot removes the icon; the other three slots are read back
        // and passed unchanged.
        Drawable icon = visible?this.icon:null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                icon, getCompoundDrawables()[3]);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus){
            setClearIcon(getText().length()>0 );
        }else{
            setClearIcon(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        super.onTextChanged(charSequence,i,i1,i2);
        // This runs on every edit, including programmatic ones while unfocused, so setText with
        // non-empty text shows the icon even without focus.
        setClearIcon(charSequence.length()>0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    // Clears the text when the touch is released on the clear icon.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( getCompoundDrawables()[2] != null){
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // With width 400, right padding 20 and a 48 px icon, x must fall strictly between
                // 332 and 380. With height 100, y must fall strictly between 26 and 74.
                boolean touchable = event.getX() > (getWidth() - getPaddingRight() - icon.getIntrinsicWidth())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                boolean touchableY = event.getY() > (getHeight() - icon.getIntrinsicHeight()) / 2 && event.getY() < ((getHeight() + icon.getIntrinsicHeight()) / 2);
                if(touchable && touchableY){
                    // Setting empty text fires onTextChanged, which hides the icon. The event
                    // still goes to the superclass below, so normal focus and cursor handling also
                    // happen.
                    this.setText("");
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
