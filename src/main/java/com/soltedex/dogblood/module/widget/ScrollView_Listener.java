/*
 * A pull-to-refresh scroll view with its parent's constructors plus a setter for a
 * ScrollViewListener.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class ScrollView_Listener extends PullToRefreshScrollView {

	public ScrollView_Listener(Context context) {
		super(context);
	}

	public ScrollView_Listener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollView_Listener(Context context, Mode mode) {
		super(context, mode);
	}

	public ScrollView_Listener(Context context, Mode mode,
                               AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}

	public void setScrollViewListener(ScrollViewListener pListener) {
		// Stores the listener in the inherited listener field; a later call replaces the earlier
		// one.
		this.listener = pListener;
	}

}
