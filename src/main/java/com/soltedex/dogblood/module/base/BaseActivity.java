package com.soltedex.dogblood.module.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.common.util.ActivityCollector;

/**
 * Base of every activity: sets the content view from getLayoutId, then runs the hooks
 * initStatusBar, initView, initViews and initData in that order. Every activity is kept in
 * ActivityCollector while it lives, so exitApp can finish them all.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** A second back press within this time leaves the app. */
    private static final long EXIT_INTERVAL = 2000;

    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(getLayoutId());
        initStatusBar();
        initView();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected void initStatusBar() {
    }

    /** Same hook as initViews; each activity overrides one of the two. */
    protected void initView() {
    }

    protected void initViews() {
    }

    protected abstract void initData();

    protected void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * The first button is the positive one, the second the negative one. An empty title shows no
     * title.
     */
    protected void showConfirmDialog(String title, String message, String positiveText,
                                     DialogInterface.OnClickListener positiveListener, String negativeText,
                                     DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    protected void showConfirmDialog(String message, String positiveText,
                                     DialogInterface.OnClickListener positiveListener, String negativeText,
                                     DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(null, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    protected void showAlertDialog(String title, String message, String positiveText,
                                   DialogInterface.OnClickListener positiveListener, String negativeText,
                                   DialogInterface.OnClickListener negativeListener) {
        showConfirmDialog(title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    protected void exitApp() {
        ActivityCollector.exitApp(this);
    }

    /**
     * Back on a root screen: the first press only tells the user, a second press within
     * EXIT_INTERVAL leaves the app.
     */
    protected void handleBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastBackPressTime < EXIT_INTERVAL) {
            exitApp();
        } else {
            lastBackPressTime = now;
            Toast.makeText(this, R.string.base_press_back_again_to_exit, Toast.LENGTH_SHORT).show();
        }
    }
}
