/*
 * A ViewPager whose swipe paging can be turned off; it starts turned off.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPaper extends ViewPager {
	
	/**
	 * Default is true, so the pager ignores swipes until setDisableScroll(false) is called.
	 */
	private boolean mDisableSroll = true; //true 表示不可手动换页，false表示可手动换页

	public MyViewPaper(Context context) {
		super(context);
	}

	public MyViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setDisableScroll(boolean pDisableScroll){
		this.mDisableSroll = pDisableScroll;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		// Returning false from both methods means the pager neither intercepts nor handles
		// touches, so children still get them and setCurrentItem still pages.
		return  mDisableSroll ? false : super.onInterceptTouchEvent(arg0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		return mDisableSroll ? false : super.onTouchEvent(arg0);
	}
	
}
