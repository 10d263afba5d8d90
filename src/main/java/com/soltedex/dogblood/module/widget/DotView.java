/*
 * Builds a row of equal-size dots as a page indicator and marks one as selected. initDotView
 * creates the dots from one background resource and selects the first; setCurrentDotPosition moves
 * the selection. The selection only shows if that resource reacts to the selected state.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DotView extends LinearLayout {

    /**
     * Dot size in raw pixels, not scaled by screen density.
     */
    private int mDotViewW;
    private int mDotViewH;

    private View[] viewAttr;

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute();
    }

    private void initAttribute(){
        mDotViewW = 15;
        mDotViewH = 15;
    }

    public void initDotView(int pNum, int pNormalResId){

        View mView;
        LayoutParams mLayoutParams;
        // The array is replaced on every call; with pNum 0 it stays empty, so
        // setCurrentDotPosition then changes nothing.
        viewAttr = new View[pNum];
        if(pNum == 0)
            return;
        mView = new View(getContext());
        mLayoutParams = new LayoutParams(mDotViewW, mDotViewH);
        mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        mView.setLayoutParams(mLayoutParams);
        mView.setBackgroundResource(pNormalResId);
        viewAttr[0] = mView;
        this.addView(mView);

        if(pNum > 1){
            for(int i = 1; i < pNum; i ++){
                mView = new View(getContext());
                mLayoutParams = new LayoutParams(mDotViewW, mDotViewH);
                mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Every dot after the first gets a left margin of 15 / 2 = 7 px; the first has
                // none.
                mLayoutParams.leftMargin = mDotViewW / 2;
                mView.setLayoutParams(mLayoutParams);
                mView.setBackgroundResource(pNormalResId);
                viewAttr[i] = mView;
                this.addView(mView);
            }
        }

        // The first dot starts as the selected one.
        setCurrentDotPosition(0);
    }

    /**
     * A position outside the array leaves every dot unselected; each dot is only touched when its
     * state actually changes.
     */
    public void setCurrentDotPosition(int pDotPosition){
        if(viewAttr != null){
            for(int i = 0; i < viewAttr.length; i ++){
                if(pDotPosition == i){
                    if(!viewAttr[i].isSelected())
                        viewAttr[i].setSelected(true);
                }else{
                    if(viewAttr[i].isSelected())
                        viewAttr[i].setSelected(false);
                }
            }
        }
    }




}
