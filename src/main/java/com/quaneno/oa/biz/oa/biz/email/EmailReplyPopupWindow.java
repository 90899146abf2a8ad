/*
 * Shows a popup anchored at the bottom of the window with reply-all, reply, forward and cancel
 * actions for the email given to show(). Each of the three email actions first dismisses the popup
 * and then, if an email was set, opens EditEmailActivity in the matching mode with that email's
 * Id. Cancel and taps on the background or outside only dismiss. The email must be supplied
 * through show() for any action to open the editor.
 */
package com.quaneno.oa.biz.oa.biz.email;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.Email;

public class EmailReplyPopupWindow extends PopupWindow {

    private TextView replyAllView;
    private TextView replyView;
    private TextView forwardView;
    private TextView cancelView;
    private Context context;
    /**
     * Set only by show(); until then it is null, and the handlers return without opening the
     * editor.
     */
    private Email email;

    /**
     * Package-private, so only this package can create the popup; context is kept for starting
     * EditEmailActivity.
     */
    EmailReplyPopupWindow(Context context) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.oa_popup_email_reply, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setAnimationStyle(R.style.pop_alpha_animation);
        setFocusable(true);

        initViews(view);
        setOutsideTouchable(true);
    }

    private void initViews(View view) {
        replyAllView = view.findViewById(R.id.tv_reply_all);
        replyView = view.findViewById(R.id.tv_reply);
        forwardView = view.findViewById(R.id.tv_forward);
        cancelView = view.findViewById(R.id.tv_cancel);

        replyAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the popup even when no email is set and the handler
                // returns early.
                dismiss();
                if(email == null) return;

                EditEmailActivity.Companion.startReplyAll(context, email.Id);
            }
        });

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(email == null) return;

                EditEmailActivity.Companion.startReply(context, email.Id);
            }
        });

        forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(email == null) return;

                EditEmailActivity.Companion.startForward(context, email.Id);
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Taps on the popup's background area close it without taking an action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View parent, Email email) {
        this.email = email;
        // Places the popup at the bottom of the parent's window with zero offset, replacing any
        // email from an earlier show.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
