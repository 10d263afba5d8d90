/*
 * Lays out hot search words as clickable TextViews in rows that are stretched to fill the
 * available width. setHotWords builds one TextView per Table_SearchHot and calls calculateWidth,
 * which measures each word, decides how many fit on each row, shares the row's leftover width
 * among its views by size, and chains them with RIGHT_OF and BELOW rules; putViews then adds them.
 * A click reports the tapped word's Name through OnClickTextListener. The rules find views by the
 * ids taken from Value, so those ids must differ.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltedex.dogblood.R;
import com.soltedex.dogblood.module.common.Table.Table_SearchHot;

import java.util.ArrayList;

public class LiteratureHotWordsView extends RelativeLayout implements View.OnClickListener {

    private OnClickTextListener mOnClickTextListener;

    private ArrayList<Table_SearchHot> mHotWords;
    private ArrayList<TextView> mTextViewList;

    private DisplayMetrics mDisplayMetrics;
    /**
     * Padding is read once in init, so padding set after construction is not counted.
     */
    private int rootViewPadingL;
    private int rootViewPadingR;
    /**
     * Based on the full screen width, not the parent's width.
     */
    private int mAvailableWidth;

    /**
     * Paddings and margins are raw pixels; mTextSize goes to setTextSize, which reads it as sp.
     */
    private int textViewPaddingT = 15;
    private int textViewPaddingB = 15;
    private int textViewPaddingL = 30;
    private int textViewPaddingR = 30;
    private int textViewMarginT = 40;
    private int textViewMarginL = 30;
    private float mTextSize = 15;

    public LiteratureHotWordsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mDisplayMetrics = getResources().getDisplayMetrics();
        rootViewPadingL = getPaddingLeft();
        rootViewPadingR = getPaddingRight();
        mAvailableWidth = mDisplayMetrics.widthPixels - rootViewPadingL - rootViewPadingR;
    }

    public void setHotWords(ArrayList<Table_SearchHot> pHotWords){
        // Only the first call does anything; later lists are ignored because the views already
        // exist.
        if(mTextViewList == null){
            mHotWords = pHotWords;
            int mSize = mHotWords.size();
            mTextViewList = new ArrayList<TextView>(mSize);
            TextView mTextView;
            int mId;
            for(Table_SearchHot mHotWord : mHotWords){
                try{
                    // The id serves as the anchor that RIGHT_OF and BELOW rules on other views
                    // refer to.
                    mId = mHotWord.Value;
                }catch(Exception e){
                    // If reading Value throws, a random id from 11 to 7323 is used instead.
                    mId = (int) (Math.random() * 7313) + 11;
                }
                mTextView = new TextView(getContext());
                mTextView.setOnClickListener(this);
                mTextView.setTextSize(mTextSize);
                mTextView.setId(mId);
                mTextView.setClickable(true);
                mTextView.setText(mHotWord.Name);
                // The tag holds the word, which onClick hands to the listener.
                mTextView.setTag(mHotWord.Name);
                ColorStateList mColorstateList = getResources().getColorStateList(R.drawable.selector_literature_search_hot_text);
                mTextView.setTextColor(mColorstateList);
                mTextView.setBackgroundResource(R.drawable.selector_literature_search_hot_text_bg);
                mTextView.setGravity(Gravity.CENTER);
                mTextViewList.add(mTextView);
            }
            calculateWidth();
        }
    }

    private void calculateWidth(){

        int mSize = mTextViewList.size();
        // A single word gets the whole available width, keeping its padding.
        if(mSize == 1){

            TextView mTextView = mTextViewList.get(0);
            mTextView.setPadding(textViewPaddingL, textViewPaddingT,
                    textViewPaddingR, textViewPaddingB);
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(mAvailableWidth, LayoutParams.WRAP_CONTENT);
            mTextView.setLayoutParams(mLayoutParams);

        }else if(mSize > 1){

            int mSizeTemp;
            TextView mTextView;
            int mTextWidth;
            int mEmendationTotal = 0;
            // false means measuring how many words fit in the row; true means giving widths to the
            // words of the row just found.
            boolean mWidthState = false;
            int aIndex = 0;


            mSizeTemp = mSize;
            for(int i = 0; i < mSizeTemp; i ++){

                mTextView = mTextViewList.get(i);
                if(!mWidthState){

                    // Natural width is the measured text plus 60 px of padding, plus the 30 px
                    // margin for every word but the first.
                    mTextWidth = (int) mTextView.getPaint().measureText(mHotWords.get(i).Name) + textViewPaddingL + textViewPaddingR;

                    if(i > 0)
                        mTextWidth += textViewMarginL;

                    mEmendationTotal += mTextWidth;
                    // Example: width 1000 and words of 300 px: 300, then 630, then 960, then 1290
                    // > 1000, so the fourth word starts the next row.
                    if(mEmendationTotal > mAvailableWidth){

                        mEmendationTotal -= mTextWidth;
                        // Leftover for the row: in the example 1000 - 960 - 30 = 10 px.
                        mEmendationTotal = mAvailableWidth - mEmendationTotal - textViewMarginL;
                        //修正一行
                        aIndex = i;
                        //开始调整一行
                        i = -1;
                        // With i at -1, the loop restarts at 0 after i++ and only covers the
                        // aIndex words that fit.
                        mSizeTemp = aIndex;
                        //下面是调整第一行步骤
                        mWidthState = true;
                    }else if(i == mSize - 1){
                        // Every word fits on the first row: aIndex becomes mSize, so the loop for
                        // later rows never runs.
                        mEmendationTotal = mAvailableWidth - mEmendationTotal - textViewMarginL;
                        aIndex = mSize;
                        i = -1;
                        mWidthState = true;
                    }
                }else{

                    mTextWidth = (int) mTextView.getPaint().measureText(mHotWords.get(i).Name) + textViewPaddingL + textViewPaddingR;
                    // Horizontal padding is dropped because the width is now set directly; gravity
                    // keeps the text centred.
                    mTextView.setPadding(0, textViewPaddingT, 0, textViewPaddingB);
                    // Each word gets its share of the leftover in proportion to its width: 300 +
                    // 10 * 300 / 1000 = 303.
                    mTextWidth += (mEmendationTotal * mTextWidth) / mAvailableWidth;
                    RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(mTextWidth, LayoutParams.WRAP_CONTENT);
                    if(i > 0){
                        mRelativeLayoutParams.leftMargin = textViewMarginL;
                        mRelativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextViewList.get(i - 1).getId());
                    }
                    mTextView.setLayoutParams(mRelativeLayoutParams);

                }
            }

            int mTwoIndex = 0;
            // The last view of the first row is the anchor that the second row is placed BELOW.
            int mTwoTopId = mTextViewList.get(aIndex - 1).getId();

            mEmendationTotal = 0; //重新统计存储值
            mWidthState = false;
            mSizeTemp = mSize;
            //开始循环余下来的元素
            for(int i = aIndex; i < mSizeTemp; i ++){

                mTextView = mTextViewList.get(i);
                // Later rows repeat the same measuring and stretching, starting from aIndex.
                if(!mWidthState){

                    mTextWidth = (int) mTextView.getPaint().measureText(mHotWords.get(i).Name) + textViewPaddingL + textViewPaddingR;

                    if(i > aIndex)
                        mTextWidth += textViewMarginL;

                    mEmendationTotal += mTextWidth;
                    if(mEmendationTotal > mAvailableWidth){
                        mEmendationTotal -= mTextWidth;
                        mEmendationTotal = mAvailableWidth - mEmendationTotal - textViewMarginL;
                        //修正一行
                        mTwoIndex = i;
                        //开始调整一行
                        i = aIndex - 1;
                        mSizeTemp = mTwoIndex;
                        mWidthState = true;
                    }else if(i == mSize - 1){
                        // On the last row the margin is not subtracted from the leftover, unlike
                        // the other rows.
                        mEmendationTotal = mAvailableWidth - mEmendationTotal;
                        i = aIndex - 1;
                        mSizeTemp = mSize;
                        mWidthState = true;
                    }
                }else{

                    mTextWidth = (int) mTextView.getPaint().measureText(mHotWords.get(i).Name) + textViewPaddingL + textViewPaddingR;
                    mTextView.setPadding(0, textViewPaddingT, 0, textViewPaddingB);
                    mTextWidth += (mEmendationTotal * mTextWidth) / mAvailableWidth;
                    RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(mTextWidth, LayoutParams.WRAP_CONTENT);
                    if(i > aIndex){
                        mRelativeLayoutParams.leftMargin = textViewMarginL;
                        mRelativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, mTextViewList.get(i - 1).getId());
                    }
                    mRelativeLayoutParams.topMargin = textViewMarginT;
                    // The whole row hangs BELOW a single view, the last one of the row above.
                    mRelativeLayoutParams.addRule(RelativeLayout.BELOW, mTwoTopId);
                    mTextView.setLayoutParams(mRelativeLayoutParams);

                    // After a row's last view, the next row starts at i + 1 with this view as its
                    // anchor and measuring begins again.
                    if(i == mSizeTemp - 1){
                        aIndex = i + 1;
                        mTwoTopId = mTextView.getId();
                        mTwoIndex = 0;
                        mEmendationTotal = 0;
                        mWidthState = false;
                        mSizeTemp = mSize;
                    }

                }
            }
        }

        // Views are added only after every layout param and rule is set.
        putViews();

    }

    private void putViews(){
        for(TextView mTextView : mTextViewList){
            this.addView(mTextView);
        }
    }

    public static interface OnClickTextListener{

        void onTextClick(String pName);

    }

    public void setOnClickTextListener(OnClickTextListener pOnClickTextListener){
        this.mOnClickTextListener = pOnClickTextListener;
    }

    @Override
    public void onClick(View v) {
        if(mOnClickTextListener != null){
            Object mName = v.getTag();
            // Only a String tag is passed on; any other tag is ignored.
            if(mName != null && (mName instanceof String)){
                mOnClickTextListener.onTextClick((String) mName);
            }
        }

    }

}
