/*
 * Dialog for entering an external contact's email. initViews routes the Done action, the Enter key
 * and the confirm button to submit. It also opens the keyboard once the field is laid out, and a
 * tap on the root view closes the dialog. submit checks the text with CommonUtils.isEmail: invalid
 * input reveals the tip and keeps the dialog open, while valid input goes to the listener and
 * closes it. dismiss always hides the keyboard first.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.KeyboardUtils;
import com.quaneno.oa.lib.common.framework.BaseDialogFragment;

/**
 * @description 用户外部联系人弹框
 */
public class ContactSelectOutAddDialogFragment extends BaseDialogFragment
{
    EditText emailInput;

    TextView confirmButton;

    TextView tipsView;

    EmailConfirmListener listener;

    @Override
    protected int getLayoutId()
    {
        return R.layout.oa_fragment_add_outer;
    }

    @Override
    public void dismiss()
    {
        // emailInput is assigned in initViews, so dismiss relies on views already being set up;
        // the keyboard is hidden before the dialog goes away.
        KeyboardUtils.hideKeyboardForView(getContext(), emailInput);
        super.dismiss();
    }

    @Override
    protected void initViews(View root)
    {
        emailInput = root.findViewById(R.id.et_email);
        confirmButton = root.findViewById(R.id.tv_confirm);
        tipsView = root.findViewById(R.id.tv_tips);

        // 设置emailInput 输入完成按钮的响应
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // IME actions can arrive with a null event, hence the check; a hardware Enter
                // comes as a key event. Returning true consumes it.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    submit();
                    return true;
                }
                return false;
            }
        });

        // 配置FocusView
        emailInput.requestFocus();
        // Posted so the keyboard request runs after the current layout pass, once the field is
        // attached and focused.
        emailInput.post(new Runnable()
        {
            @Override
            public void run()
            {
                KeyboardUtils.showKeyboard(getContext(), emailInput);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit();
            }
        });

        // A tap on the root, outside any child that handles clicks, closes the dialog.
        root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private void submit()
    {
        String email = emailInput.getText().toString();

        // On bad input the tip is shown and the listener is not called.
        if (!CommonUtils.isEmail(email))
        {
            tipsView.setVisibility(View.VISIBLE);
            return;
        }


        // With no listener set, a valid email simply closes the dialog.
        if (listener != null)
        {
            listener.onConfirm(email);
        }

        dismiss();

    }

    /**
     * set listener
     *
     * @param listener listener
     */
    public void setListener(EmailConfirmListener listener)
    {
        this.listener = listener;
    }

    public interface EmailConfirmListener
    {
        void onConfirm(String email);
    }
}
