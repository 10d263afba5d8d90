/*
 * A GridView that measures itself to the full height of all its rows instead of a scrolling
 * window.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NewGridView extends GridView {

    public NewGridView(Context context){
        super(context);
    }

    public NewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Replaces the incoming height spec with AT_MOST and the largest size a MeasureSpec can
        // carry beside its mode bits, so every row is measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
