/*
 * A pager whose height is fixed from the screen width and a constant ratio, and which passes
 * clicks on itself to an optional OnChildClickListener.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.base.view.BaseViewPager;

public class BannerViewPager extends BaseViewPager implements View.OnClickListener {

    private int mWidth;
    private int mHeight;
    /**
     * Width-to-height ratio: the height is the width divided by this value.
     */
    private final double mHWRadio = 2.484;

    private OnChildClickListener mOnChildClickListener;

    public BannerViewPager(Context context) {
        super(context);
        init();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mWidth = getResources().getDisplayMetrics().widthPixels;
        // Computed once from the full screen width, not the view's measured width; e.g. 1080 /
        // 2.484 = 434.78, truncated to 434 px.
        mHeight = (int)(mWidth / mHWRadio);

        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored and replaced by an EXACTLY spec of mHeight; the
        // width spec passes through unchanged.
        int mHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, mHeightMeasureSpec);
    }

    @Override
    public void onClick(View v) {

        if(mOnChildClickListener != null){
            // The pager registered itself as its own click listener, so v here is the pager
            // itself.
            mOnChildClickListener.onChildClick(v);
        }

    }

    public static interface OnChildClickListener{
        void onChildClick(View v);
    }

    public void setOnChildClickListener(OnChildClickListener pOnChildClickListener){
        this.mOnChildClickListener = pOnChildClickListener;
    }
}
