/*
 * Builds a two-button confirm dialog from one layout, and callers fill it through chained setters
 * before showing it. Each button's click handler is set once in the constructor and reads the
 * listener field at click time. So setPositiveButton or setNegativeButton can be called before or
 * after show, and the latest listener wins. Whatever a listener does, the dialog is dismissed
 * right after it returns.
 */
package com.quaneno.oa.lib.common.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quaneno.oa.lib.common.R;

/**
 * A confirm dialog: an optional title, a message, and a cancel and a confirm button. A button runs
 * its listener, if any, then closes the dialog. The setters chain; each has the other names callers
 * use for it.
 */
public class CommonDialog extends Dialog {

    /**
     * Views of the inflated layout, looked up once; every setter writes straight into them.
     */
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    /**
     * Null means the button only closes the dialog.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public CommonDialog(Context context) {
        super(context, R.style.OADialog);
        setContentView(R.layout.common_dialog);
        titleView = findViewById(R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        confirmView = findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs after the listener returns, so a listener cannot stop the close.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public CommonDialog setTitleText(String title) {
        titleView.setText(title);
        // A null or empty title hides the view, so the layout keeps no blank title row.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public CommonDialog setMessage(String message) {
        contentView.setText(message);
        return this;
    }

    /**
     * setMessageText, setContent and setContentText all end in setMessage; a null message leaves
     * the content view empty.
     */
    public CommonDialog setMessageText(String message) {
        return setMessage(message);
    }

    public CommonDialog setContent(String message) {
        return setMessage(message);
    }

    public CommonDialog setContentText(String message) {
        return setMessage(message);
    }

    /**
     * An empty text keeps the button's default text.
     */
    public CommonDialog setPositiveButton(String text, View.OnClickListener listener) {
        // A null text also keeps the default text, since TextUtils.isEmpty is true for null.
        if (!TextUtils.isEmpty(text)) {
            confirmView.setText(text);
        }
        // The listener is replaced even when the text is kept, so passing null removes an earlier
        // listener.
        positiveListener = listener;
        return this;
    }

    public CommonDialog setConfirmButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * An empty text keeps the button's default text.
     */
    public CommonDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            cancelView.setText(text);
        }
        negativeListener = listener;
        return this;
    }

    public CommonDialog setCancelButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public CommonDialog hideNegativeButton() {
        cancelView.setVisibility(View.GONE);
        // The divider between the buttons goes too, so the confirm button stands alone with no
        // stray line.
        findViewById(R.id.divider_vertical).setVisibility(View.GONE);
        return this;
    }
}
