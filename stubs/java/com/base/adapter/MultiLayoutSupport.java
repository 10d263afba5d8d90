// Stand-in for the in-house base library's MultiLayoutSupport: picks the row layout of each item for QuickAdapter / MultiLayoutAdapter.
package com.base.adapter;

/**
 * Only getLayoutId is required. The adapters number their view types by layout id, up to getViewTypeCount();
 * getItemViewType and getColumnCount are there for implementations that describe their rows further.
 */
public abstract class MultiLayoutSupport<T> {

    public abstract int getLayoutId(int position, T t);

    public int getLayoutCount() {
        return 1;
    }

    public int getViewTypeCount() {
        return getLayoutCount();
    }

    public int getItemViewType(int position, T t) {
        return 0;
    }

    public int getColumnCount(int position, T t) {
        return 1;
    }
}
