// Stand-in for the in-house base library's ViewPagerBaseAdapter: a PagerAdapter of getLoopCount() pages that recycles page views.
package com.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public abstract class ViewPagerBaseAdapter extends PagerAdapter {

    private final LinkedList<View> recycled = new LinkedList<View>();

    /** The page view for a position; convertView is a removed page to reuse, or null. */
    protected abstract View getView(View convertView, int position);

    protected abstract int getLoopCount();

    @Override
    public int getCount() {
        return getLoopCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(recycled.poll(), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.add((View) object);
    }
}
