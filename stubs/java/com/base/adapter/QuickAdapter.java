// Stand-in for the in-house base library's QuickAdapter: a list adapter with one row layout or several chosen by a MultiLayoutSupport.
package com.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> data = new ArrayList<T>();
    private final int layoutId;
    private final MultiLayoutSupport<T> support;
    private final List<Integer> layoutTypes = new ArrayList<Integer>();

    public QuickAdapter(Context context, int layoutId, List<T> data) {
        this(context, layoutId, data, null);
    }

    public QuickAdapter(Context context, List<T> data, MultiLayoutSupport<T> support) {
        this(context, 0, data, support);
    }

    private QuickAdapter(Context context, int layoutId, List<T> data, MultiLayoutSupport<T> support) {
        this.context = context;
        this.layoutId = layoutId;
        this.support = support;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    protected abstract void convert(AdapterViewHolder holder, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return support == null ? 1 : Math.max(1, support.getViewTypeCount());
    }

    /** Rows of one layout share a view type; a layout beyond the declared count is not recycled. */
    @Override
    public int getItemViewType(int position) {
        if (support == null) {
            return 0;
        }
        Integer layout = layoutOf(position);
        if (!layoutTypes.contains(layout)) {
            layoutTypes.add(layout);
        }
        int type = layoutTypes.indexOf(layout);
        return type < getViewTypeCount() ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder holder = AdapterViewHolder.get(context, convertView, parent, layoutOf(position), position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    private int layoutOf(int position) {
        return support == null ? layoutId : support.getLayoutId(position, getItem(position));
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
