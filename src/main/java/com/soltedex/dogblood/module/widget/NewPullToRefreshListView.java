/*
 * A pull-to-refresh list that removes the inner ListView's default visual effects and can give it
 * a fade-in layout animation.
 */
package com.soltedex.dogblood.module.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltedex.dogblood.R;

public class NewPullToRefreshListView extends PullToRefreshListView {

    public NewPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        ListView mList = getRefreshableView();
        // Cache colour hint 0 is transparent, so no solid colour shows behind rows while
        // scrolling.
        mList.setCacheColorHint(0);
        // A transparent selector leaves pressed rows without a highlight.
        mList.setSelector(new ColorDrawable(0));
        // These two calls act on the pull-to-refresh wrapper, not the inner ListView.
        setVerticalScrollBarEnabled(false);
        setFadingEdgeLength(0);
    }

    public void alphaAnimation(){
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.list_alpha_anim);
        LayoutAnimationController mLayoutAnimationController = new LayoutAnimationController(mAnimation);
        // With delay 0.2, each row starts 20% of the animation's duration after the one before it,
        // top to bottom under ORDER_NORMAL.
        mLayoutAnimationController.setDelay(0.2f);
        mLayoutAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
        // The animation is only attached here; it plays the next time the list runs its layout
        // animation.
        getRefreshableView().setLayoutAnimation(mLayoutAnimationController);
    }

}
