// Stand-in for the in-house base library's KeyboardUtil: shows and hides the soft keyboard.
package com.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtil {

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Activity activity, EditText edit) {
        edit.requestFocus();
        imm(activity).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Shows the keyboard for the edit after delayMs, once the window can take it. */
    public static void showKeyboard(final EditText edit, int delayMs) {
        edit.postDelayed(new Runnable() {
            @Override
            public void run() {
                edit.requestFocus();
                imm(edit.getContext()).showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMs);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
