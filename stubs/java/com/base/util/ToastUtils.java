// Stand-in for the in-house base library's ToastUtils (a second toast class): hands on to ToastUtil.
package com.base.util;

import android.app.Activity;

public class ToastUtils {

    public static void show(Activity activity, String text) {
        ToastUtil.show(activity, text);
    }
}
