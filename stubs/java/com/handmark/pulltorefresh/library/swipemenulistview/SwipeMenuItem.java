// Stand-in for the swipe-menu list's menu item: background, width, title, size, colour.
package com.handmark.pulltorefresh.library.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    public Drawable background;
    public int width;
    public String title;
    public int titleSize;
    public int titleColor;

    /**
     * The context is ignored here, unlike the SwipeMenuListView library's item, which keeps it to
     * load resources given by id.
     */
    public SwipeMenuItem(Context context) {
    }

    /** Sets the background. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Sets the width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    /** Sets the title. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the title size in sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Sets the title colour. */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
