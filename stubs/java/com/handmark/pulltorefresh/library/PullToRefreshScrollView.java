// Stand-in for the Android-PullToRefresh library's scroll view, with a scroll listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    /** Told of every scroll of the inner ScrollView. */
    public interface ScrollViewListener {
        void onScrollChanged(ScrollView view, int x, int y, int oldX, int oldY);
    }

    protected ScrollViewListener listener;

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshScrollView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshScrollView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView view = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int x, int y, int oldX, int oldY) {
                super.onScrollChanged(x, y, oldX, oldY);
                if (listener != null) {
                    listener.onScrollChanged(this, x, y, oldX, oldY);
                }
            }
        };
        return view;
    }

    /** Children given in a layout go into the inner ScrollView. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView == null || child == refreshableView) {
            super.addView(child, index, params);
        } else {
            // Drops the index, so children go after any already inside; the library passes it on
            // to the inner view.
            refreshableView.addView(child, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView view = getRefreshableView();
        View child = view.getChildAt(0);
        // No child counts as at the end here; the library answers false then.
        return child == null || view.getScrollY() + view.getHeight() >= child.getHeight();
    }
}
