// Stand-in for the in-house base library's BaseViewPager: a ViewPager with one replaceable page-change listener.
package com.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class BaseViewPager extends ViewPager {

    private OnSimplePageChangeListener simpleListener;

    public BaseViewPager(Context context) {
        super(context);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSimplePageChangeListener(OnSimplePageChangeListener listener) {
        if (simpleListener != null) {
            removeOnPageChangeListener(simpleListener);
        }
        simpleListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    /** A page-change listener whose methods are all optional. */
    public static class OnSimplePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    }
}
