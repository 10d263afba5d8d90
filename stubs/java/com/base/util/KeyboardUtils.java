// Stand-in for the in-house base library's KeyboardUtils (a second keyboard class): hands on to KeyboardUtil.
package com.base.util;

import android.app.Activity;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showSoftInput(EditText edit, int delayMs) {
        KeyboardUtil.showKeyboard(edit, delayMs);
    }

    public static void hideKeyboard(Activity activity) {
        KeyboardUtil.hideSoftInput(activity);
    }

    public static void showKeyboard(Activity activity, EditText edit) {
        KeyboardUtil.showSoftInput(activity, edit);
    }
}
