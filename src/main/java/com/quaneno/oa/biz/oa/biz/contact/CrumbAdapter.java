/*
 * Supplies CrumbView with a breadcrumb of Contact nodes: one clickable text span per node showing
 * its name, with an arrow drawable between entries. The last node is drawn bold in the theme color
 * and the rest in the secondary text color, all without underline. A click on any span reports its
 * index to the registered OnCrumbClickListener. setContacts swaps the list and asks the view to
 * rebuild.
 */
package com.quaneno.oa.biz.oa.biz.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.widget.crumb.CrumbView;
import com.quaneno.oa.lib.common.api.bean.Contact;

import java.util.ArrayList;
import java.util.List;

public class CrumbAdapter extends CrumbView.CrumbAdapterBase {

    List<Contact> contacts=new ArrayList<>();
    Context context;
    public CrumbAdapter(Context context) {
        this.context=context;
    }

    @Override
    public ClickableSpan getSpan(final int i) {
        // i is captured when the span is made, so a click reports the position the span was
        // created for, not the list's current state.
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(clickListener!=null){
                    clickListener.onClick(i);
                }


            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                int foregroundColor;
                // contacts.size() is read at draw time. With three contacts only i == 2 is
                // highlighted, and after setContacts a new last entry gets the highlight on the
                // next draw.
                if (i == contacts.size() - 1){
                    foregroundColor = context.getResources().getColor(R.color.common_theme_first);
                    ds.setFakeBoldText(true);
                }else{
                    ds.setFakeBoldText(false);
                    foregroundColor = context.getResources().getColor(R.color.common_text_second);
                }
                ds.setColor(foregroundColor);
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
    }

    @Override
    public int getCount() {
        // setContacts stores whatever it is given, including null, so the count treats null as
        // empty.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Drawable getSeparatorDrawable() {
        Drawable drawable = context.getResources().getDrawable(R.drawable.oa_right_arrow);
        // The arrow is given explicit bounds of dp20 by dp20 pixels so it draws at a fixed size
        // between entries.
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp20), context.getResources().getDimensionPixelSize(R.dimen.dp20));
        return drawable;
    }

    @Override
    public String getText(int position) {
        return contacts.get(position).name;
    }//公司 部门

    OnCrumbClickListener clickListener;
    public void setOnCrumbClickListener(OnCrumbClickListener listener){
        this.clickListener=listener;
    }
    /**
     * Keeps the given list itself, not a copy, so later changes to it show up on the next rebuild.
     */
    public void setContacts(List<Contact> list){
        contacts=list;
        notifyDataSetChanged();
    }
    public interface OnCrumbClickListener{
        void onClick(int index);
    }
}
