// Stand-in for the in-house base library's MultiLayoutAdapter: a QuickAdapter whose row layouts come from a MultiLayoutSupport.
package com.base.adapter;

import android.content.Context;

import java.util.List;

public abstract class MultiLayoutAdapter<T> extends QuickAdapter<T> {

    public MultiLayoutAdapter(Context context, List<T> data, MultiLayoutSupport<T> support) {
        super(context, data, support);
    }
}
