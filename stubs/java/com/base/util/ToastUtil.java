// Stand-in for the in-house base library's ToastUtil: shows a short toast on the activity's UI thread.
package com.base.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    public static void show(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(Activity activity, int stringResId) {
        show(activity, activity.getString(stringResId));
    }
}
