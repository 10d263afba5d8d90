/*
 * A pager that passes clicks on itself to a BannerViewPager.OnChildClickListener, without
 * BannerViewPager's fixed height.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.base.view.BaseViewPager;

public class CarouselViewPager extends BaseViewPager implements View.OnClickListener {

    private BannerViewPager.OnChildClickListener mOnChildClickListener;

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // The pager is its own click listener; a later setOnClickListener call from outside
        // replaces this and stops the forwarding.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if(mOnChildClickListener != null){
            mOnChildClickListener.onChildClick(v);
        }

    }

    public void setOnChildClickListener(BannerViewPager.OnChildClickListener pOnChildClickListener){
        this.mOnChildClickListener = pOnChildClickListener;
    }
}
