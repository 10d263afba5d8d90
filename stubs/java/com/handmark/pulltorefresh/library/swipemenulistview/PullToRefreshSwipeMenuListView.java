// Stand-in for the pull-to-refresh swipe-menu list: a ListView whose one header row is the
// pull indicator; a vertical pull refreshes or loads more, a leftward swipe on a row opens that row's menu.
package com.handmark.pulltorefresh.library.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshSwipeMenuListView extends ListView {

    /** Refresh (pull down) and load more (pull up). */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A menu item was clicked. */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /** A row's menu was opened or closed. */
    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    /** A row's swipe started or ended. */
    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private final TextView indicator;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loading;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnMenuStateChangeListener menuStateListener;
    private OnSwipeListener swipeListener;
    private IXListViewListener xListener;
    private SwipeMenu openMenu;
    private int openPosition;
    private float downX;
    private float downY;

    public PullToRefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        addHeaderView(indicator, null, false);
    }

    /** Changes the header's own layout params: new ones would lose its header view type and get it recycled. */
    private void showIndicator(boolean show) {
        indicator.setText(show ? "…" : "");
        indicator.getLayoutParams().height = show ? AbsListView.LayoutParams.WRAP_CONTENT : 1;
        indicator.requestLayout();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
        showIndicator(false);
    }

    public void stopLoadMore() {
        loading = false;
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemClickListener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        menuStateListener = listener;
    }

    public OnMenuStateChangeListener getOnMenuStateChangeListener() {
        return menuStateListener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        swipeListener = listener;
    }

    public void setXListViewListener(IXListViewListener listener) {
        xListener = listener;
    }

    /** A tap on item {@code index} of the open menu. */
    public void clickMenuItem(int index) {
        if (openMenu != null && menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(openPosition, openMenu, index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4;
            if (Math.abs(dx) > Math.abs(dy)) {
                int position = pointToPosition((int) downX, (int) downY);
                if (dx < -slop && position >= getHeaderViewsCount()) {
                    // A swipe is no tap: the list sees it cancelled.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    swiped(position);
                    return true;
                }
            } else if (dy > slop && isAtStart()) {
                if (pullRefreshEnable && !refreshing && xListener != null) {
                    refreshing = true;
                    showIndicator(true);
                    xListener.onRefresh();
                }
            } else if (dy < -slop && isAtEnd()) {
                if (pullLoadEnable && !loading && xListener != null) {
                    loading = true;
                    xListener.onLoadMore();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The swipe is judged only once the finger lifts, and the menu is only built and reported to
     * the listeners, with no menu view drawn or slid into the row. The library's swipe-menu list
     * instead moves the row with the finger and shows the menu items beside it.
     */
    private void swiped(int position) {
        if (swipeListener != null) {
            swipeListener.onSwipeStart(position);
        }
        if (menuCreator != null) {
            openMenu = new SwipeMenu(getContext());
            openPosition = position;
            menuCreator.create(openMenu);
            if (menuStateListener != null) {
                menuStateListener.onMenuOpen(position);
            }
        }
        if (swipeListener != null) {
            swipeListener.onSwipeEnd(position);
        }
    }

    private boolean isAtStart() {
        View first = getChildAt(0);
        return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop());
    }

    private boolean isAtEnd() {
        View last = getChildAt(getChildCount() - 1);
        return last == null || (getLastVisiblePosition() >= getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom());
    }
}
