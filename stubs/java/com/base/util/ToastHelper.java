// Stand-in for the in-house base library's ToastHelper (a third toast class): hands on to ToastUtil.
package com.base.util;

import android.app.Activity;

public class ToastHelper {

    public static void showToast(Activity activity, String text) {
        ToastUtil.show(activity, text);
    }
}
