// Stand-in for the in-house base library's ViewSelectorUtil: builds a state-list drawable from two drawable resources.
package com.base.view.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ViewSelectorUtil {

    public static final byte STATE_PRESSED = 1;
    public static final byte STATE_FOCUSED = 2;
    public static final byte STATE_SELECTED = 4;

    /** states is a mask of the STATE_ flags in which the view shows selectedResId; otherwise it shows normalResId. */
    public static Drawable obtainSelector(Context context, byte states, int normalResId, int selectedResId) {
        StateListDrawable selector = new StateListDrawable();
        Drawable selected = context.getResources().getDrawable(selectedResId);
        if ((states & STATE_PRESSED) != 0) {
            selector.addState(new int[]{android.R.attr.state_pressed}, selected);
        }
        if ((states & STATE_FOCUSED) != 0) {
            selector.addState(new int[]{android.R.attr.state_focused}, selected);
        }
        if ((states & STATE_SELECTED) != 0) {
            selector.addState(new int[]{android.R.attr.state_selected}, selected);
        }
        selector.addState(new int[]{}, context.getResources().getDrawable(normalResId));
        return selector;
    }
}
