/*
 * Builds a row of ImageView points as a page indicator, each with a selector background made by
 * ViewSelectorUtil from a normal and a selected resource. initPoint creates pNum points of 8 dp
 * each, puts margins only around the inner points, or before the second of two, and selects the
 * point at mCurrentPointIndex. selectedPoint then moves that selection and keeps the index
 * current, so only two views change per call.
 */
package com.soltedex.dogblood.module.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.view.util.ViewSelectorUtil;

import java.util.ArrayList;

public class GuidePagePointView extends LinearLayout {

    private float mDensity;

    /**
     * Holds the points in the same order as the child views.
     */
    private ArrayList<ImageView> mGudiePointList;
    /**
     * Starts at 0, so the first initPoint selects the first point.
     */
    private int mCurrentPointIndex;
    /**
     * Used as a dp size (multiplied by density) for the points but as raw pixels for the margins.
     */
    private final int PointSize = 8;

    public GuidePagePointView(Context context) {
        super(context);
        initAttr();
    }

    public GuidePagePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr();
    }

    public GuidePagePointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr();
    }

    @SuppressLint("NewApi")
    public GuidePagePointView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttr();
    }

    private void initAttr(){
        // Density is read once at construction and used to scale the point size.
        mDensity = getResources().getDisplayMetrics().density;
    }

    @SuppressLint("NewApi")
    public void initPoint(int pNum, int pNormalRes, int pSelectedRes){

        // With pNum 0 or less nothing is built; the list stays null, so selectedPoint ignores
        // every call.
        if(pNum > 0){

            mGudiePointList = new ArrayList<>(pNum);

            // Example: at density 3.0 each point is 8 * 3.0 = 24 px square.
            int mFianlPointHW = (int)(PointSize * mDensity);

            ImageView mView = new ImageView(getContext());
            mView.setLayoutParams(new LayoutParams(mFianlPointHW, mFianlPointHW));
            // setBackground exists from API 16 (JELLY_BEAN); older versions get the same drawable
            // through setBackgroundDrawable.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                mView.setBackground(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
            }else{
                mView.setBackgroundDrawable(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
            }
            addView(mView);
            mGudiePointList.add(mView);

            // Three or more points: a first point with no margin, pNum - 2 middle points with
            // margins on both sides, and a last point with no margin; e.g. pNum 4 gives 1 + 2 + 1.
            if(pNum >= 3){

                int mRemain = pNum - 2;
                for(int i = 0; i < mRemain; i ++){
                    mView = new ImageView(getContext());
                    LayoutParams mParasm = new LayoutParams(mFianlPointHW, mFianlPointHW);
                    // Middle points are 16 px apart from each other and 8 px from the edge points.
                    mParasm.rightMargin = PointSize;
                    mParasm.leftMargin = PointSize;
                    mView.setLayoutParams(mParasm);

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                        mView.setBackground(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                    }else{
                        mView.setBackgroundDrawable(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                    }
                    addView(mView);
                    mGudiePointList.add(mView);
                }

                mView = new ImageView(getContext());
                mView.setLayoutParams(new LayoutParams(mFianlPointHW, mFianlPointHW));

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    mView.setBackground(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                }else{
                    mView.setBackgroundDrawable(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                }
                addView(mView);
                mGudiePointList.add(mView);

            }else if(pNum == 2){

                // With exactly two points, only the second gets a left margin of 8 px; with one
                // point only the first block runs.
                mView = new ImageView(getContext());
                LayoutParams mParasm = new LayoutParams(mFianlPointHW, mFianlPointHW);
                mParasm.leftMargin = PointSize;
                mView.setLayoutParams(mParasm);

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                    mView.setBackground(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                }else{
                    mView.setBackgroundDrawable(ViewSelectorUtil.obtainSelector(getContext(), (byte) 5, pNormalRes, pSelectedRes));
                }
                addView(mView);
                mGudiePointList.add(mView);

            }

            // Selects by the stored index, not by 0, so the index must be below pNum.
            mGudiePointList.get(mCurrentPointIndex).setSelected(true);

        }

    }

    public void selectedPoint(int pPosition){
        if(mGudiePointList != null && !mGudiePointList.isEmpty()){
            // Out-of-range positions and the already selected one are ignored.
            if((pPosition >= 0 && pPosition < mGudiePointList.size()) && pPosition != mCurrentPointIndex){
                // The old point is cleared before the new one is set, so exactly one point stays
                // selected.
                mGudiePointList.get(mCurrentPointIndex).setSelected(false);
                mGudiePointList.get(pPosition).setSelected(true);
                mCurrentPointIndex = pPosition;
            }
        }
    }

}
