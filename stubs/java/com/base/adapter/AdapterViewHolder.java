// Stand-in for the in-house base library's AdapterViewHolder: one QuickAdapter row, its layout id and position, views cached by id.
package com.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.view.util.ImageUrlHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AdapterViewHolder {

    public final int layoutId;
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private int position;

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** Reuses the recycled row only when it was inflated from the same layout. */
    static AdapterViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        AdapterViewHolder holder = convertView == null ? null : (AdapterViewHolder) convertView.getTag();
        if (holder == null || holder.layoutId != layoutId) {
            holder = new AdapterViewHolder(context, parent, layoutId);
        }
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public AdapterViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public AdapterViewHolder setImageUrl(int viewId, String url) {
        ImageLoader.getInstance().displayImage(ImageUrlHelper.formatUrl(url), (ImageView) getView(viewId));
        return this;
    }

    public AdapterViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
