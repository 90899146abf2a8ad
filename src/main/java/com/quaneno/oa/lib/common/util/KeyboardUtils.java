/*
 * Static helpers that hide and show the soft keyboard through InputMethodManager. They also switch
 * an EditText between masked and plain password display and move its cursor to the end.
 */
package com.quaneno.oa.lib.common.util;

import android.app.Activity;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard and password fields.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The decor view is used when nothing has focus, so there is still a window token to hide
        // from.
        hideKeyboardForView(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboardForView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing service or view silently does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Focus is requested first because the keyboard attaches to the focused view.
            view.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows a hidden password and hides a shown one.
     */
    public static void togglePasswordVisibility(EditText editText) {
        // Swapping the transformation method changes only the display; the text is unchanged.
        if (isPasswordVisible(editText)) {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

    public static boolean isPasswordVisible(EditText editText) {
        // Any method other than the password one, including null, counts as visible.
        return !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public static void moveCursorToEnd(EditText editText) {
        // A null text puts the cursor at 0.
        editText.setSelection(editText.getText() == null ? 0 : editText.getText().length());
    }
}
